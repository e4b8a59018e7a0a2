/*
 * Wraps a single market name for XML as a market-name element with one name child. The field is
 * not final, so JAXB can set it after the protected constructor has run. equals and hashCode
 * depend on the name alone, so two instances with null names are equal.
 */
package com.velnenor.cs.ess.dist.representation.product.v2;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

@XmlRootElement(name = "market-name")
@XmlType(propOrder = {"aName"})
public class MarketNameRepresentation {

    @XmlElement(name = "name")
    private String aName;

    protected MarketNameRepresentation() {
        //For JAXB
    }

    public MarketNameRepresentation(String pName) {
        aName = pName;
    }

    public String getName() {
        return aName;
    }

    @Override
    public String toString() {
        return "MarketNameRepresentation [aName=" + aName + "]";
    }

    @Override
    public int hashCode() {
        return Objects.hash(aName);
    }
    
    @Override
    public boolean equals(Object pObj) {
        if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        }

        MarketNameRepresentation vOther = (MarketNameRepresentation) pObj;
        return Objects.equals(aName, vOther.aName);
    }
}

package com.velnenor.cs.ma.client.api.product;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * A marketname represents an alias of a Product. It could for example be either the complete market name or a an
 * alias for an older variant of the product.
 */
public class MarketName implements Comparable<MarketName> {

    /**
     * Bound to the XML attribute "name"; set by field access when JAX-B builds the object.
     */
    @XmlAttribute(name = "name")
    private String aName;

    /**
     * Constructor for JAX-B instantiation
     */
    public MarketName() {
    }

    /**
     * Rejects null here, but the no-arg constructor and setName can still leave aName null.
     */
    public MarketName(String pName) {
        if (pName == null) {
            throw new IllegalArgumentException("Not null");
        }

        aName = pName;
    }

    public void setName(String pName) {
        aName = pName;
    }

    public String getName() {
        return aName;
    }

    /**
     * Throws NullPointerException if aName is null, as after JAX-B creation with no name
     * attribute.
     */
    @Override
    public int hashCode() {
        return aName.hashCode();
    }

    @Override
    public boolean equals(Object pObj) {
        if (pObj instanceof MarketName) {
            MarketName vOther = (MarketName) pObj;
            return aName.equals(vOther.getName());
        }

        return false;
    }

    /**
     * Orders by name with String.compareTo, so ordering is case-sensitive.
     */
    @Override
    public int compareTo(MarketName pMarketName) {

        return this.getName().compareTo(pMarketName.getName());
    }

    @Override
    public String toString() {

        return this.aName;
    }
}

package com.velnenor.cs.ess.dist.representation.securitystate;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

/**
 * Security state representation: the name of a security state and its type.
 *
 */
@XmlRootElement(name = "security-state")
@XmlType(propOrder = {"aName", "aType"})
public class SecurityStateRepresentation {

    @XmlElement(name = "name")
    private final String aName;

    @XmlElement(name = "type")
    private final String aType;

    /**
     * No-argument constructor for JAXB, which fills the final fields from the XML afterwards.
     */
    protected SecurityStateRepresentation() {
        aName = null;
        aType = null;
    }

    /**
     * Creates a security state representation.
     *
     * @param pName the name of the security state
     * @param pType the type of the security state
     */
    public SecurityStateRepresentation(final String pName, final String pType) {
        aName = pName;
        aType = pType;
    }

    /**
     * @return the name of the security state
     */
    public String getName() {
        return aName;
    }

    /**
     * @return the type of the security state
     */
    public String getType() {
        return aType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(aName, aType);
    }

    @Override
    public boolean equals(Object pObj) {
        if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        }
        SecurityStateRepresentation vOther = (SecurityStateRepresentation) pObj;
        return Objects.equals(aName, vOther.aName) && Objects.equals(aType, vOther.aType);
    }
}

package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.dist.representation.Representation;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

/**
 * Representation class for the subcomponent service product device service.
 */
@XmlType(
         propOrder = { "aStringKey",
                       "aValue" } )
public class ServiceConfigEntryRepresentation extends Representation {

    // Marked required for the XML schema; the constructor itself accepts null.
    @XmlElement(name = "stringvaluekey",
                required = true)
    private final String aStringKey;

    @XmlElement(name = "value",
                required = true)
    private final String aValue;

    // JAXB needs this constructor; it fills the final fields with null until unmarshalling sets
    // them.
    protected ServiceConfigEntryRepresentation() {
        aStringKey = null;
        aValue = null;
    }

    /**
     * Create a service config entry representation.
     *
     * @param pStringKey
     * @param pValue
     */
    public ServiceConfigEntryRepresentation( String pStringKey, String pValue ) {
        aStringKey = pStringKey;
        aValue = pValue;
    }

    /**
     * Get the string key.
     *
     * @return the string key
     */
    public String getStringKey() {
        return aStringKey;
    }

    /**
     * Get the value.
     *
     * @return the value
     */
    public String getValue() {
        return aValue;
    }

    @Override
    public int hashCode() {
        // Both key and value take part, matching equals; null fields are allowed in both.
        return Objects.hash( aStringKey, aValue );
    }

    @Override
    public boolean equals( Object pObj ) {
        // Requires the exact same class, so a subclass instance never equals a base instance.
        if( pObj == null || ( getClass() != pObj.getClass() ) ) {
            return false;
        }

        ServiceConfigEntryRepresentation vOther = (ServiceConfigEntryRepresentation)pObj;

        return ( Objects.equals( aStringKey, vOther.aStringKey ) ) && ( Objects.equals( aValue, vOther.aValue ) );
    }
}

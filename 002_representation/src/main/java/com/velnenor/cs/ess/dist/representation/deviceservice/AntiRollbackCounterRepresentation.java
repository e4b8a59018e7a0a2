package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.dist.representation.Representation;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

/**
 * Representation of one anti-rollback counter of a device service: the counter's key and the
 * counter value the service carries.
 */
@XmlType(
         propOrder = { "aKey",
                       "aValue" } )
public class AntiRollbackCounterRepresentation extends Representation {

    @XmlElement(name = "key",
                required = true)
    private final String aKey;

    @XmlElement(name = "value",
                required = true)
    private final long aValue;

    // JAXB needs this constructor; unmarshalling sets the final fields afterwards.
    protected AntiRollbackCounterRepresentation() {
        aKey = null;
        aValue = 0;
    }

    /**
     * Create an anti-rollback counter representation.
     *
     * @param pKey the key of the counter
     * @param pValue the value of the counter
     */
    public AntiRollbackCounterRepresentation( String pKey, long pValue ) {
        aKey = pKey;
        aValue = pValue;
    }

    /**
     * Get the key.
     *
     * @return the key of the counter
     */
    public String getKey() {
        return aKey;
    }

    /**
     * Get the value.
     *
     * @return the value of the counter
     */
    public long getValue() {
        return aValue;
    }

    @Override
    public int hashCode() {
        return Objects.hash( aKey, aValue );
    }

    @Override
    public boolean equals( Object pObj ) {
        if( pObj == null || ( getClass() != pObj.getClass() ) ) {
            return false;
        }

        AntiRollbackCounterRepresentation vOther = (AntiRollbackCounterRepresentation)pObj;

        return ( Objects.equals( aKey, vOther.aKey ) ) && ( aValue == vOther.aValue );
    }
}

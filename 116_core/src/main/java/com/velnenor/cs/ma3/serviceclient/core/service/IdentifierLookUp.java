package com.velnenor.cs.ma3.serviceclient.core.service;

import com.velnenor.cs.ma.domain.identifier.Identifier;

import java.util.Collection;

/**
 * Interface for reading identifiers from a selected device.
 *
 * 
 */
public interface IdentifierLookUp {

    /**
     * Retrieves the current value of a specified identifier for the selected device
     *
     * @param pIdentifierName
     *            the name of the identifier
     * @return the current value of the identifier
     * @throws An
     *             exception is thrown if any error occurs during lookup of device identifier
     */
    public String getIdentiferValue(final String pIdentifierName);

    /**
     * @return an Collection of all available identifiers for the selected device
     */
    public Collection<Identifier> getAllIdentifiers();
}

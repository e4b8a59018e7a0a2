package com.velnenor.cs.device.io.generic.identification;

/**
 * The interface for the platform generic identification factory.
 */
public interface GenericIdentificationFactory
{

    /**
     * Create a new instance of the platform specific identification class.
     * @return The identification instance.
     */
    GenericIdentification getNewInstance();

}

package com.velnenor.cs.device.io.generic.handshake;

import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;

/**
 * Contains the result of a device handshake.
 */
public class DeviceHandshakeResult {
    private final IdentificationRunner aIdentification;

    /**
     * Constructor
     *
     * @param pIdentification
     *            the {@link IdentificationRunner} class corresponding to the identified device
     */
    public DeviceHandshakeResult(IdentificationRunner pIdentification) {
        aIdentification = pIdentification;
    }

    /**
     * @return the {@link IdentificationRunner} class corresponding to the identified device
     */
    public IdentificationRunner getIdentificationRunner() {
        return aIdentification;
    }

    @Override
    public String toString() {
        // Throws NullPointerException if the result was built with a null runner.
        return "Handshake java identification=" + aIdentification.getName();
    }
}

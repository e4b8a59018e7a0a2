package com.velnenor.cs.ma.fc.core.adapter.equipment.connector;

import com.velnenor.cs.device.io.generic.connection.device.USBDevice;

/**
 * Static factory only; the private constructor keeps it from being instantiated.
 */
public final class ConnectorFactory {

    private ConnectorFactory() {
        // Disallow instantiation
    }

    /**
     * Creates an instance of the USBConnector interface
     * @param pDevice - the USBDevice used.
     * @return a USBConnector implementation
     */
    @SuppressWarnings("PMD.EI_EXPOSE_REP")
    public static USBConnectorImpl createConnector(final USBDevice pDevice) {
        // Every call builds a new connector and a new FastPort socket for the device's current
        // physical location.
        return new USBConnectorImpl(pDevice);
    }
}

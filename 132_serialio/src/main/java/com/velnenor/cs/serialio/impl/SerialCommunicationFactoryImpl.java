package com.velnenor.cs.serialio.impl;

import com.velnenor.cs.serialcommunication.api.SerialCommunication;
import com.velnenor.cs.serialcommunication.api.SerialCommunicationFactory;

/**
 * This class is registered as a service by the {@link com.velnenor.cs.serialio.Activator}.
 * The registration is done using the {@link SerialCommunicationFactory} interface.
 *
 */
public class SerialCommunicationFactoryImpl implements SerialCommunicationFactory {

    /**
     * Returns a {@link SerialCommunication} object for the given port name.
     * For instance, providing a port name called "COM5" would result in a {@link SerialCommunication}
     * object that handles communication on COM5.
     */
    @Override
    public SerialCommunication getSerialCommunication(final String pPortName) {
        // A new, unopened instance is returned on every call, even for the same port name, so each
        // caller owns and must open and close its own port.
        return new SerialCommunicationNativeImpl(pPortName);
    }
}

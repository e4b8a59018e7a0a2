/*
 * Common base for connectors that holds one USB device and the socket built for it, while each
 * subclass supplies getType, which toString joins to the runtime class name.
 */
package com.velnenor.cs.ma.fc.core.adapter.equipment.connector;

import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.ma.fc.core.equipment.connector.Connector;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorType;

public abstract class ConnectorImpl implements Connector {

    private final USBDevice aUSBPhoneDevice;
    /**
     * Protected so subclasses can reach the socket without the getter; it is fixed at
     * construction.
     */
    protected final SocketImpl aSocket;

    protected ConnectorImpl(final USBDevice pUSBPhoneDevice,
            final SocketImpl pSocket) {

        aUSBPhoneDevice = pUSBPhoneDevice;
        aSocket = pSocket;
    }

    /**
     * Returns the device connected to this connector
     * @return instance of {@link USBDevice}
     */
    @SuppressWarnings("PMD.EI_EXPOSE_REP")
    public USBDevice getActiveDevice() {
        return aUSBPhoneDevice;
    }

    @Override
    public SocketImpl getSocket() {
        return aSocket;
    }

    /**
     * @return the name of the Connector
     */
    @Override
    public String toString() {
        // getType comes from the subclass, so a USBConnectorImpl prints as its simple class name,
        // a colon, then the text of its USB type.
        ConnectorType vType = getType();
        String vSimpleName = getClass().getSimpleName();
        return vSimpleName + ":" + vType.toString();
    }
}

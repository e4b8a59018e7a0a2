package com.velnenor.cs.ma.fc.core.adapter.equipment.session;

import com.velnenor.cs.ma.fc.core.equipment.connector.Connector;
import com.velnenor.cs.ma.fc.core.equipment.connector.Socket;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeEvent;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;

/**
 * Implementation of a mobile device change event.
 */
@SuppressWarnings("restriction")
class DeviceUnitChangeEventImpl implements DeviceUnitChangeEvent {

    private final DeviceUnitSession aDeviceUnitSession;
    private final ChangeType aChangeType;
    private final Connector aConnector;
    private final Socket aSocket;

    /**
     * Create a Mobile device change event.
     * 
     * @param pType The type of change. Not null.
     * @param pDeviceUnitSession The affected Mobile device. Not null.
     * @param pSocket The mobile socket. Not null.
     * @param pConnector The affected workbench connector. Not null.
     */
    DeviceUnitChangeEventImpl(ChangeType pType, DeviceUnitSession pDeviceUnitSession, Socket pSocket,
            Connector pConnector) {
        // All four values are required so the getters and toString never see null; the event is
        // immutable once built.
        if (pType == null || pDeviceUnitSession == null || pSocket == null || pConnector == null) {
            throw new IllegalArgumentException("Missing required value for creating a DeviceUnitChangeEvent.");
        }
        aConnector = pConnector;
        aChangeType = pType;
        aSocket = pSocket;
        aDeviceUnitSession = pDeviceUnitSession;

    }

    @Override
    public ChangeType getChangeType() {
        return aChangeType;
    }

    @Override
    public Connector getConnector() {
        return aConnector;
    }

    @Override
    public DeviceUnitSession getDeviceUnitSession() {
        return aDeviceUnitSession;
    }

    @Override
    public Socket getSocket() {
        return aSocket;
    }

    @Override
    public String toString() {
        final StringBuilder vStrBldr = new StringBuilder("DeviceUnit Change: ");
        // Any change type other than DEVICE_UNIT_ADDED is rendered as "Removed", so a new change
        // type would be mislabelled here.
        if (aChangeType == ChangeType.DEVICE_UNIT_ADDED) {
            vStrBldr.append("Added ");
        } else {
            vStrBldr.append("Removed ");
        }
        // The socket is left out of the text; only the session and the connector are shown.
        vStrBldr.append(aDeviceUnitSession.toString());
        vStrBldr.append(" on ");
        vStrBldr.append(aConnector.toString());

        return vStrBldr.toString();
    }

}

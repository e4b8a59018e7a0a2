/*
 * Starts and stops a DeviceUnitSessionThread for each socket as device units are added and
 * removed. On an added event, it starts a new thread for the event's session and records it
 * against the socket's ConnectorSocketModel. On a removed event, it takes the recorded thread out
 * and calls deviceDisconnected on it. The model is found through ModelHandler by the socket's
 * location id and serves as a HashMap key. So an add and a later remove for one socket pair up
 * only if they resolve to the same or an equal model.
 */
package com.velnenor.cs.ma3.client.emma.ctrl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.equipment.connector.Socket;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeEvent;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeListener;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;

import java.util.HashMap;
import java.util.Map;

public class DeviceUnitTracker implements DeviceUnitChangeListener {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final DeviceSessionRepository aDeviceSessionRepository = new DeviceSessionRepository();

    public void deviceUnitChanged(DeviceUnitChangeEvent pDeviceUnitChange) {
        DeviceUnitChangeEvent.ChangeType vChangeType = pDeviceUnitChange.getChangeType();
        DeviceUnitSession vDeviceUnitSession = pDeviceUnitChange.getDeviceUnitSession();
        Socket vSocket = pDeviceUnitChange.getSocket();
        String vConnSocketId = vSocket.getLocationId();
        // The model is resolved once before the switch, so both cases key the repository by the
        // same lookup result.
        ConnectorSocketModel vConnectorSocket = ModelHandler.getInstance().getConnectorSocket(vConnSocketId);

        switch (vChangeType) {
        case DEVICE_UNIT_ADDED: {
            aLogger.debug("Added:" + pDeviceUnitChange);

            DeviceUnitSessionThread vDeviceSessionThread = new DeviceUnitSessionThread(vConnectorSocket,
                    vDeviceUnitSession);
            // The thread is started before it is recorded, so it is already running when it enters
            // the repository.
            vDeviceSessionThread.start();
            aDeviceSessionRepository.add(vConnectorSocket, vDeviceSessionThread);
            break;
        }
        case DEVICE_UNIT_REMOVED: {
            aLogger.debug("Removed:" + pDeviceUnitChange);
            DeviceUnitSessionThread vRemovedSession = aDeviceSessionRepository.remove(vConnectorSocket);
            // A removal with no recorded thread, for example one with no matching add, does
            // nothing beyond the repository's log line.
            if (vRemovedSession != null) {
                vRemovedSession.deviceDisconnected();
            }
            break;
        }
        }

    }

    /**
     * Holds at most one session thread per connector/socket model. It is used only from
     * deviceUnitChanged.
     */
    private static class DeviceSessionRepository {
        private Map<ConnectorSocketModel, DeviceUnitSessionThread> aMap = new HashMap<ConnectorSocketModel, DeviceUnitSessionThread>();;

        void add(ConnectorSocketModel pConnectorSocket, DeviceUnitSessionThread pDeviceSessionThread) {
            DeviceUnitSessionThread vSessionThread = aMap.get(pConnectorSocket);
            // An earlier thread under the same model is logged and dropped, so the map keeps only
            // the newest thread.
            if (vSessionThread != null) {
                aLogger.debug(
                        "Found existing session for the connector:" + pConnectorSocket + " probably restarting, so removing the old one.");
                aMap.remove(pConnectorSocket);
            }
            aMap.put(pConnectorSocket, pDeviceSessionThread);
        }

        DeviceUnitSessionThread remove(ConnectorSocketModel pConnectorSocket) {
            // Returns null when no thread was recorded for the model. The log line then shows
            // "null" for the session.
            DeviceUnitSessionThread vRemovedSession = aMap.remove(pConnectorSocket);
            aLogger.debug("Removed session '" + vRemovedSession + "' on socket:" + pConnectorSocket);
            return vRemovedSession;
        }
    }
}

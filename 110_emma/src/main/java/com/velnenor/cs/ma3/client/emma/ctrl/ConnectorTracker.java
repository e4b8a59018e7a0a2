/*
 * Keeps the UI model's connector/socket entries in step with connector add and remove events.
 * connectorChanged dispatches on the event type to connectorAdded or connectorRemoved. Both
 * methods find the model entry through ModelHandler.getInstance() by the socket's location id, so
 * that id is what links an event to a model entry. On an add, an active entry already at that
 * location is updated in place; otherwise a new ConnectorSocketModel is created and registered.
 * The new model's name is taken, in order of preference, from a previous session at the same
 * location and type, then the connector's own non-empty name, then ConnectorNameSuggester.
 */
package com.velnenor.cs.ma3.client.emma.ctrl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.equipment.connector.Connector;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorChangeEvent;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorChangeListener;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorType;
import com.velnenor.cs.ma.fc.core.equipment.connector.Socket;
import com.velnenor.cs.ma3.client.emma.ui.connectorregistration.ConnectorNameSuggester;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;

public class ConnectorTracker implements ConnectorChangeListener {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public void connectorChanged(ConnectorChangeEvent pConnectorChange) {
        ConnectorChangeEvent.ConnectorChangeType vChangeType = pConnectorChange.getChangeType();
        // Any change type other than added or removed matches no case and is ignored.
        switch (vChangeType) {
        case CONNECTOR_ADDED: {
            connectorAdded(pConnectorChange.getConnector());
            break;
        }
        case CONNECTOR_REMOVED: {
            connectorRemoved(pConnectorChange.getConnector());
            break;
        }
        }
    }

    private void connectorAdded(Connector pConnector) {
        aLogger.debug("connectorAdded: " + pConnector);
        Socket vSocket = pConnector.getSocket();
        aLogger.debug("Socket:" + vSocket);

        ModelHandler vModelHandler = ModelHandler.getInstance();
        String vLocationId = vSocket.getLocationId();
        ConnectorSocketModel vExistingConnSocket = vModelHandler.getConnectorSocket(vLocationId);
        // Only an existing entry that is still active is reused. A missing or inactive entry goes
        // to the else branch, which creates and registers a fresh model.
        if ((vExistingConnSocket != null) && vExistingConnSocket.isActive()) {
            // The name is regenerated only when the connector type differs from the one the entry
            // held, so a same-type reconnect keeps its current name. Types are compared by
            // reference, as in the USB check in connectorRemoved.
            if (pConnector.getType() != vExistingConnSocket.getConnectorDeviceType()) {
                String vName = ConnectorNameSuggester.suggestName(pConnector);
                vExistingConnSocket.setName(vName);
            }

            // Set Device unit session null
            vExistingConnSocket.setDeviceUnitSessionModel(null);

            // Update existing Connector/Socket
            vExistingConnSocket.updateConnectorAndSocket(pConnector, vSocket);
            // The same model is passed as both arguments because it was changed in place rather
            // than replaced.
            vModelHandler.getUpdateHandler().notifyUpdated(vExistingConnSocket, vExistingConnSocket);
        } else {
            ConnectorType vType = pConnector.getType();
            // The lookup uses both location and type, so a different kind of connector at a known
            // location gets no old name.
            ConnectorSocketModel.ConnectorLocationData vLastSessionConnector = vModelHandler.getLastSessionConnector(vLocationId,
                    vType);
            String vName;
            if (vLastSessionConnector != null) {
                // Connected previously on this location
                vName = vLastSessionConnector.getName();
                aLogger.debug("Got old name for connector:" + vName);
            } else {
                // An empty connector name counts the same as null and falls through to a suggested
                // name.
                if ((pConnector.getName() != null) && !pConnector.getName().isEmpty()) {
                    vName = pConnector.getName();
                    aLogger.debug("Using connector name: " + vName);
                } else {
                    aLogger.debug("Generating new name");
                    vName = ConnectorNameSuggester.suggestName(pConnector);
                    aLogger.debug("Got name:" + vName);
                }
            }
            ConnectorSocketModel vConnSocketModel = new ConnectorSocketModel(pConnector, vSocket, vName);
            vModelHandler.addConnectorSocket(vConnSocketModel, vSocket.getLocationId(), true);
        }
    }

    private void connectorRemoved(Connector pConnector) {
        aLogger.debug("connectorRemoved:" + pConnector);
        if (pConnector.getType() == ConnectorType.USB) {
            // Don't remove connectors of type USB here.
            return;
        }
        Socket vSocket = pConnector.getSocket();

        // The entry is looked up by location id and handed to removeConnector as returned, without
        // a null check here.
        ConnectorSocketModel vConnSocketModel = ModelHandler.getInstance().getConnectorSocket(vSocket.getLocationId());
        aLogger.info("Removing:" + vConnSocketModel);
        ModelHandler.getInstance().removeConnector(vConnSocketModel, true);
    }
}

/*
 * Static helpers for the connector and session model: they turn a connector's type into a display
 * name, take the connector out of a JFace selection, check session states, and search the
 * connector list held by the ModelHandler singleton. All methods are static, and the private
 * constructor keeps the class from being instantiated.
 */
package com.velnenor.cs.ma3.client.emma.ui.model;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.equipment.connector.Connector;
import com.velnenor.cs.ma.fc.core.equipment.connector.Socket;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

public class ModelUtil {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    public static String getConnectorSocketTypeName(ConnectorSocketModel pConnSocket) {
        Connector vConnector = pConnSocket.getConnector();
        Socket vSocket = pConnSocket.getSocket();
        return getConnectorTypeName(vConnector, vSocket);
    }

    /**
     * Only USB maps to a localized name. Any other type logs a warning with an error code and
     * falls back to text built from the connector and socket string forms, which is the only place
     * pSocket is used. pConnector must be non-null because its type is read first.
     */
    public static String getConnectorTypeName(Connector pConnector, Socket pSocket) {
        switch (pConnector.getType()) {
        case USB:
            return EmmaUIMessages.ModelUtil_Usb;
        default:
            aLogger.warn(EmmaUIErrorCodes.EC_B1_012, "Connector of unknown type: " + pConnector);
            return "Connector type: " + pConnector + " contact: " + pSocket;
        }
    }

    /**
     * A null connector gives null instead of throwing, so callers can pass the result of
     * getSelectedConnector directly.
     */
    public static DeviceUnitSessionModel getServiceExecution(ConnectorSocketModel pConn) {
        if (pConn != null) {
            return pConn.getServiceExecution();
        } else {
            return null;
        }
    }

    /**
     * Returns the first element only when the selection is an IStructuredSelection and that
     * element is a ConnectorSocketModel. Any other selection, an empty one, or null yields null.
     */
    public static ConnectorSocketModel getSelectedConnector(Object pSelection) {
        if (pSelection instanceof IStructuredSelection) {
            Object vFirst = ((IStructuredSelection) pSelection).getFirstElement();
            if (vFirst instanceof ConnectorSocketModel) {
                return (ConnectorSocketModel) vFirst;
            }
        }
        return null;
    }

    /**
     * pConnector must be non-null. A connector without a session counts as not needing attention.
     */
    public static boolean isAttentionNeeded(ConnectorSocketModel pConnector) {
        DeviceUnitSessionModel vDeviceUnitSessionModel = pConnector.getServiceExecution();
        if (vDeviceUnitSessionModel != null) {
            if (vDeviceUnitSessionModel.getState() == DeviceUnitSessionModel.ServiceState.ATTENTION_NEEDED) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Connectors without a connected device are skipped. For the rest, the session is dereferenced
     * without a null check. Returns true at the first state that isExecutionState accepts, and an
     * empty list gives false.
     */
    public static boolean isServiceRunning(List<ConnectorSocketModel> pConnectorList) {
        for (ConnectorSocketModel vConnector : pConnectorList) {
            if (!vConnector.hasConnectedDevice()) {
                continue;
            }
            DeviceUnitSessionModel vServiceExecution = vConnector.getServiceExecution();
            if (DeviceUnitSessionModel.isExecutionState(vServiceExecution.getState())) {
                return true;
            }
        }
        return false;
    }

    private ModelUtil() {
    }

    /**
     * Membership is decided by looking up the connector's id in ModelHandler, not by object
     * identity.
     */
    public static boolean connectorIsInModel(ConnectorSocketModel pConn) {
        String vConnId = pConn.getId();
        if (ModelHandler.getInstance().getConnectorSocket(vConnId) != null) {
            return true;
        }
        return false;
    }

    /**
     * Reverse lookup by reference identity that returns the first match or null. Passing null
     * matches the first connector whose session is null.
     */
    public static ConnectorSocketModel getConnectorSocket(DeviceUnitSessionModel pDevUnitSession) {
        List<ConnectorSocketModel> vConnectorSocketList = ModelHandler.getInstance().getConnectorSocketList();
        for (ConnectorSocketModel vConnSocket : vConnectorSocketList) {
            if (vConnSocket.getServiceExecution() == pDevUnitSession) {
                return vConnSocket;
            }
        }
        return null;
    }
}

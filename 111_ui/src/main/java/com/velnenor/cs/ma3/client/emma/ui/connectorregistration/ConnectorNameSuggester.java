/*
 * Suggests a display name for a newly registered connector. suggestName reads the current
 * connector sockets from the shared ModelHandler instance and picks a prefix from the connector
 * type. It then appends the lowest number, counting up from 1, that no existing socket name starts
 * with, ignoring case.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectorregistration;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.equipment.connector.Connector;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorType;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;

import java.util.List;

public class ConnectorNameSuggester {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    static final String PREFIX_USB = "USB";

    /**
     * Private so that the class is used only through its static methods.
     */
    private ConnectorNameSuggester() {

    }

    /**
     * Each collision bumps the number and restarts the scan from the first socket, so list order
     * does not matter, and the loop ends once a full pass finds no match. With sockets "USB1" and
     * "usb2 left", "usb1 " matches and then "usb2 " matches, giving "USB3". An empty list gives
     * "USB1".
     */
    private static String getNameWithFreeNumber(String pPrefix, List<ConnectorSocketModel> pConnectorSockets) {
        int vCount = 1;
        String vSuggestedName = pPrefix + vCount;
        // The trailing space keeps e.g. "usb1" from matching "usb10"
        String vTmpName = vSuggestedName.toLowerCase() + " ";

        boolean vIsUnique;
        do {
            vIsUnique = true;
            for (ConnectorSocketModel vConnSocket : pConnectorSockets) {
                String vOtherName = vConnSocket.getName().toLowerCase() + " ";
                if (vOtherName.startsWith(vTmpName)) {
                    ++vCount;
                    vSuggestedName = pPrefix + vCount;
                    vTmpName = vSuggestedName.toLowerCase() + " ";
                    vIsUnique = false;
                    break;
                }
            }
        } while (!vIsUnique);

        return vSuggestedName;
    }

    static String getSuggestedPrefix(ConnectorType pConnectorType) {
        switch (pConnectorType) {
            case USB:
                return PREFIX_USB;

            // Any type other than USB is logged as an error but still gets the USB prefix, so a
            // name is still returned.
            default:
                aLogger.error(EmmaUIErrorCodes.EC_B1_009, "Connector element of unknown type: " + pConnectorType);
                return PREFIX_USB;
        }
    }

    public static String suggestName(Connector pConnector) {
        ModelHandler vModel = ModelHandler.getInstance();
        List<ConnectorSocketModel> vConnSocketList = vModel.getConnectorSocketList();
        String vPrefix = getSuggestedPrefix(pConnector.getType());
        return getNameWithFreeNumber(vPrefix, vConnSocketList);
    }

}

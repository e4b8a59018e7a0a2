/*
 * Decides whether the workbench window may close, asking the user to confirm when any connector
 * socket reports a running service, unless the system property emma.exitWithoutConfirm is true.
 * When the close goes ahead, it records that the end user closed the window. It also detaches the
 * two trackers from the core device-unit and connector models so they stop receiving change
 * events. isClosedByEndUser reports that flag to later callers.
 */
package com.velnenor.cs.ma3.client.emma;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorModel;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitModel;
import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.cs.ma3.client.emma.ctrl.ConnectorTracker;
import com.velnenor.cs.ma3.client.emma.ctrl.DeviceUnitTracker;
import com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes;
import com.velnenor.cs.ma3.client.emma.internal.Messages;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUtil;

import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.IWindowCloseHandler;
import org.eclipse.swt.widgets.Display;

public class WindowCloseHandler implements IWindowCloseHandler {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Set only when close approves shutdown and never reset, so it stays false if the user cancels
     * or the window is closed without this handler.
     */
    private boolean vClosedByEndUser = false;

    private ConnectorTracker aConnectorTracker;
    private DeviceUnitTracker aDeviceUnitTracker;
    private CoreServices aCoreServices;

    public WindowCloseHandler(ConnectorTracker pConnectorTracker,
            DeviceUnitTracker pDeviceUnitTracker, CoreServices pCoreServices) {
        aConnectorTracker = pConnectorTracker;
        aDeviceUnitTracker = pDeviceUnitTracker;
        aCoreServices = pCoreServices;
    }

    @Override
    public boolean close(MWindow window) {
        boolean vPerformShutdown;
        // Only used to find the active shell that parents the confirmation dialog.
        Display vDisplay = Display.getDefault();

        ModelHandler vModelHandler = ModelHandler.getInstance();
        List<ConnectorSocketModel> vConnSocketList = vModelHandler.getConnectorSocketList();
        boolean vIsServiceRunning = ModelUtil.isServiceRunning(vConnSocketList);

        // Boolean.getBoolean reads a JVM system property and is true only when it equals "true"
        // ignoring case, e.g. -Demma.exitWithoutConfirm=true; when the property is absent it is
        // false, so confirmation is required.
        boolean vExitWithoutConfirm = Boolean.getBoolean("emma.exitWithoutConfirm");

        // Three outcomes: services running with confirmation on lets the dialog decide; services
        // running with confirmation off shuts down with an info log; nothing running shuts down
        // with a debug log.
        if (vIsServiceRunning && !vExitWithoutConfirm) {
            boolean vDialogResult =
                EmmaMessageDialog.openConfirm(vDisplay.getActiveShell(),
                    Messages.EmmaApplication_ExitTitle,
                    Messages.EmmaApplication_ExitWhileServicesRunningMessage);
            if (vDialogResult) {
                aLogger.warn(EmmaErrorCodes.EC_B0_002,
                    "User confirmed shut down even though services are running.");
            }

            vPerformShutdown = vDialogResult;
        } else {
            if (vIsServiceRunning) {
                aLogger.info("Shutdown even though service is running since confirmation has been disabled.");
            } else {
                aLogger.debug("Shutdown event. No running services, so shutting down.");
            }
            vPerformShutdown = true;
        }

        // Listeners are removed only on an approved close, so a cancelled close leaves both
        // trackers attached.
        if (vPerformShutdown) {
            vClosedByEndUser = true;

            DeviceUnitModel vDeviceUnitModel =
                aCoreServices.getDeviceUnitModel();
            vDeviceUnitModel.removeDeviceUnitChangeListener(aDeviceUnitTracker);

            ConnectorModel vConnectorModel =
                aCoreServices.getConnectorModel();
            vConnectorModel.removeConnectorChangeListener(aConnectorTracker);
        }
        // Returning false keeps the window open.
        return vPerformShutdown;
    }

    public boolean isClosedByEndUser() {
        return vClosedByEndUser;
    }
}

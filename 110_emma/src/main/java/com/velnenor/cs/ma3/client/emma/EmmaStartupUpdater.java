/*
 * Runs the application update check during startup and reduces its outcome to a single
 * shutdown-needed flag. A private controller is passed to the ApplicationUpdater, and its shutdown
 * method sets the flag. The catch blocks for an IOException or an invalid signature warn the user
 * on the UI thread and then call shutdown themselves. An unsupported OS only produces a warning,
 * so the flag then depends on whether shutdown had already been called.
 */
package com.velnenor.cs.ma3.client.emma;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.os.UnsupportedOsException;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.security.InvalidSignatureException;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationExecutionController;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;
import com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes;
import com.velnenor.cs.ma3.client.emma.internal.Messages;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;

import java.io.IOException;

import org.eclipse.swt.widgets.Display;

/**
 * Application update check used during EMMA startup.
 */
public class EmmaStartupUpdater {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Set once at construction and used only by synchApplication.
     */
    private final ApplicationUpdater aApplicationUpdater;

    /**
     * Create a new {@link EmmaStartupUpdater}
     * @param pApplicationUpdater the {@link ApplicationUpdater}
     */
    public EmmaStartupUpdater(ApplicationUpdater pApplicationUpdater) {
        aApplicationUpdater = pApplicationUpdater;
    }

    /**
     * @param pProgressMonitor
     *            a {@link ProgressMonitor} to report progress to
     *
     * @return true if a shutdown is needed (due to application updates or failures) or false if not needed
     */
    public boolean synchApplication(ProgressMonitor pProgressMonitor) {
        // A new controller is created on each call, so the flag starts false for every check.
        BasicExecController vBasicExecController = new BasicExecController();
        pProgressMonitor.setTaskName(Messages.ApplicationUpdateNgMethod_CheckingForApplicationUpdates);

        try {
            // The updater receives the controller, so any shutdown it requests sets the same flag
            // that this method returns.
            aApplicationUpdater.update(vBasicExecController, pProgressMonitor,
                    Messages.FileUpdateDownloadProgressMessage);
        } catch (IOException pEx) {
            aLogger.warn(EmmaErrorCodes.EC_B0_008,
                    "Failed to check for updates and update the application: " + pEx.getMessage(), pEx);

            // syncExec runs the dialog on the UI thread and waits for it before the flag is set
            // below.
            Display vDisplay = Display.getDefault();
            vDisplay.syncExec(() -> EmmaMessageDialog.openWarning(null,
                    Messages.ApplicationUpdateNgMethod_FailedToCheckForApplicationUpdatesTitle,
                    Messages.ApplicationUpdateNgMethod_FailedToCheckForApplicationUpdatesMessage));
            vBasicExecController.shutdown();
        } catch (UnsupportedOsException pEx) {
            aLogger.warn(EmmaErrorCodes.EC_B0_021,
                    "Failed to check for updates and update the application: " + pEx.getMessage(), pEx);

            // Unlike the other two cases, no shutdown is requested here, so a check that fails on
            // an unsupported OS can still return false.
            Display vDisplay = Display.getDefault();
            vDisplay.syncExec(() -> EmmaMessageDialog.openWarning(null,
                    Messages.ApplicationUpdateNgMethod_FailedToCheckForApplicationUpdatesTitle,
                    Messages.DialogUnsupportedOS_Title));
        } catch (InvalidSignatureException pEx) {
            aLogger.error(EmmaErrorCodes.EC_B0_022, "InvalidSignatureException during startup", pEx);

            Display vDisplay = Display.getDefault();
            // The title depends on whether the client is EMMA. The dialog is also given the latest
            // installer and a download label.
            vDisplay.syncExec(() -> EmmaMessageDialog.openWarning(null,
                    ClientInfoHelper.getClientInfo().isEmma() ? Messages.LoginHandler_Emma : Messages.LoginHandler_XFT,
                    Messages.ApplicationUpdateNgMethod_InvalidSignatureMessage,
                    ClientInfoHelper.getClientInfo().getLatestInstaller(),
                    Messages.EmmaApplication_Download));
            vBasicExecController.shutdown();
        }

        // Example: an IOException yields true, while an update call that never invoked shutdown
        // yields false.
        return vBasicExecController.getShutdownNeeded();
    }

    /**
     * Only tracks whether shutdown was called; aboutToLaunchUpdate deliberately does nothing.
     */
    private static class BasicExecController implements ApplicationExecutionController {

        private boolean aShutdownNeeded = false;

        @Override
        public void aboutToLaunchUpdate() {
            // no need to do anything
        }

        @Override
        public void shutdown() {
            aLogger.info("Shutdown needed for failed download or to perform application update");
            aShutdownNeeded = true;
        }

        public boolean getShutdownNeeded() {
            return aShutdownNeeded;
        }
    }
}

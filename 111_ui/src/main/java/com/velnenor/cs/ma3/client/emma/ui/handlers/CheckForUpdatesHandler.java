/*
 * Handles the check-for-updates menu command. It first posts a menu click event carrying the
 * command's description, then runs the check inside a progress dialog. The dialog's runnable looks
 * up the update service through OSGi and asks the application updater for a new version. It then
 * either reports that none is available, or initializes the exec controller with the workbench
 * context and hands it to the updater to download the update. Checked failures from the update are
 * wrapped so they leave the runnable and end in an error dialog, while isEnabled allows the
 * command only when an updater exists and is not busy.
 */
package com.velnenor.cs.ma3.client.emma.ui.handlers;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.os.UnsupportedOsException;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.security.InvalidSignatureException;
import com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.UpdateStatus;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent;
import com.velnenor.cs.ma3.client.emma.ui.EmmaClientExecController;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaProgressDialog;
import com.velnenor.cs.ma3.client.emma.ui.dialog.RunnableWithProgress;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Handler for the Check for application updates menu item.
 * This uses the {@link UpdateApplicationHandlerService}.
 */
public class CheckForUpdatesHandler {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Injected by the Eclipse context before execute runs; used only to fetch the command whose
     * description goes into the click event.
     */
    @Inject
    private ECommandService commandService;

    /**
     * Handle the execute event.
     * @param pShell the shell
     * @param pWorkbenchContext the work bench context
     * @return null.
     */
    @Execute
    public Object execute(final Shell pShell, final IEclipseContext pWorkbenchContext) {
        // The id must match the declared command id; its description becomes the MenuClickEvent
        // payload.
        final Command vCommand = commandService.getCommand("cs.ma3.client.emma.ui.command.checkForUpdates");
        try {
            final String vDescription = vCommand.getDescription();
            getEventService().postEvent(new MenuClickEvent(vDescription));
        } catch (NotDefinedException pEx) {
            aLogger.error("Failed to get the command description.", pEx);
        }
        aLogger.debug("User initiated application update check. ");
        try {
            EmmaProgressDialog vProgressDialog = new EmmaProgressDialog(pShell,
                    EmmaUIMessages.CheckForUpdatesHandler_CheckingTitle,
                    EmmaUIMessages.CheckForUpdatesHandler_CheckingText, false) {
                @Override
                public int getTotalWorked() {
                    return 0;
                }
            };
            vProgressDialog.run(new RunnableWithProgress() {

                @Override
                public void run(final ProgressMonitor pProgressMonitor) throws InvocationTargetException {

                    // The service is looked up again on each call, through this bundle's context.
                    Optional<ApplicationUpdater> vApplicationUpdater = getUpdateApplicationHandlerService()
                            .getApplicationUpdater();
                    if (!vApplicationUpdater.isPresent()) {
                        // It was enabled when we clicked, so it should not happen. But keep this test for safety
                        aLogger.debug("No application updater found");
                        return;
                    }

                    // Any status other than UPDATE_AVAILABLE, not only a plain no-update answer,
                    // ends here with the no-updates message.
                    if (vApplicationUpdater.get().checkForNewVersion() != UpdateStatus.UPDATE_AVAILABLE) {
                        aLogger.debug("No available application update found.");
                        // Closed before the information message opens; syncExec then runs the
                        // message on the shell's UI thread and waits until the user dismisses it.
                        vProgressDialog.closeDialog();
                        pShell.getDisplay().syncExec(() -> EmmaMessageDialog.openInformation(pShell,
                                EmmaUIMessages.CheckForUpdatesHandler_NoAppUpdatesTitle,
                                EmmaUIMessages.CheckForUpdatesHandler_NoAppUpdateText));
                        return;
                    }
                    try {
                        aLogger
                                .debug("Application version updated on server, will download updates.");
                        // Initialize the single restarter instance with the workbench context
                        EmmaClientExecController vInstance = EmmaClientExecController.getInstance();
                        // init must run before update so shutdown has a workbench
                        // context; later checks reuse the first context.
                        vInstance.init(pWorkbenchContext);
                        // Then download the update, using the restarter to restart the client
                        vApplicationUpdater.get().update(vInstance, pProgressMonitor,
                                EmmaUIMessages.FileUpdateDownloadProgressMessage);
                    } catch (IOException | UnsupportedOsException | InvalidSignatureException pIoe) {
                        // Wrapped so the failure passes through RunnableWithProgress and
                        // reaches the error dialog below.
                        throw new InvocationTargetException(pIoe);
                    }
                }
            });

        } catch (InvocationTargetException pIOEx) {
            // Both wrapped update failures and any InvocationTargetException raised by the
            // progress dialog itself end here, giving the user one generic failure message, with
            // details only in the log.
            aLogger.error(EmmaUIErrorCodes.EC_B1_029, "Error Checking for updates", pIOEx);
            EmmaMessageDialog.openError(pShell, EmmaUIMessages.CheckForUpdatesHandler_UpdateFailedTitle,
                    EmmaUIMessages.CheckForUpdatesHandler_UpdateFailedText);
        }
        // The command produces no result value.
        return null;
    }

    /** @return if this update application handler is enabled. */
    public boolean isEnabled() {
        // False when no updater is registered, and also while the updater reports itself busy.
        Optional<ApplicationUpdater> vApplicationUpdater = getUpdateApplicationHandlerService().getApplicationUpdater();
        if (vApplicationUpdater.isPresent()) {
            return !vApplicationUpdater.get().isBusy();
        }
        return false;
    }

    private UpdateApplicationHandlerService getUpdateApplicationHandlerService() {
        // Resolves the bundle that loaded this class and builds a new lookup helper on its context
        // for every call.
        final BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        final OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(vBundleContext);
        return vOsGiServiceLookUp.getService(UpdateApplicationHandlerService.class);
    }

    /** @return the event service */
    private EventService getEventService() {
        // Same per-call lookup, here for the event service used by execute.
        final BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        final OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(vBundleContext);
        return vOsGiServiceLookUp.getService(EventService.class);
    }
}

/*
 * Runs the pre-login phase on its own thread. It configures the network and, when the network and
 * an application updater are both available, runs a startup update. It then checks the drivers and
 * finally asks the CoreStarter for a LoginFactory. The outcome is kept in two fields, the factory
 * and a shutdown exception, and the PreloginResult inner class reads them back. A null factory
 * means a restart is needed. Read the result only after run has finished, since both fields are
 * written during run.
 */
package com.velnenor.cs.ma3.client.emma;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.fc.core.login.LoginFactory;
import com.velnenor.cs.ma.fc.core.startup.CoreStarter;
import com.velnenor.cs.ma3.client.emma.internal.Messages;
import com.velnenor.cs.ma3.client.emma.ui.controller.ApplicationDialogDisplayer;
import com.velnenor.cs.ma3.client.emma.ui.login.ProxyLoginDataPresenter;
import com.velnenor.cs.ma3.client.emma.ui.preferences.proxy.HttpProxyDialog;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.network.proxy.ProxyLoginDataProvider;
import com.velnenor.swup.network.proxy.pac.PacMethodTooLargeException;

import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

/**
 * Thread that will handle the pre-login of EMMA.
 */
class EmmaPreLoginThread extends Thread {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Set only when run catches an unexpected Throwable; otherwise it stays null.
     */
    private EmmaException aShutdownException;
    /**
     * Stays null when an update needs a shutdown, when drivers are outdated or when any exception
     * is thrown. PreloginResult treats null as meaning a restart is needed.
     */
    private LoginFactory aLoginFactory;
    private final CoreStarter aCoreStarter;
    private final ProgressMonitor aProgressMonitor;

    /**
     * Construct the EmmaPreLoginThread.
     * @param pCoreStarter
     *            The CoreStarter
     * @param pProgressMonitor
     *            The ProgressMonitor
     */
    EmmaPreLoginThread(CoreStarter pCoreStarter, ProgressMonitor pProgressMonitor) {
        super("PreLoginThread");
        aCoreStarter = pCoreStarter;
        aProgressMonitor = pProgressMonitor;
    }

    @Override
    public void run() {
        try {
            aLoginFactory = runPreLoginMethods(aProgressMonitor);

        } catch (PacMethodTooLargeException pEx) {
            // A PAC script that is too large leaves the login factory null, so the result reports
            // a restart with no exception attached.
            aLogger.error("PacMethodTooLargeException during login", pEx);

            Display vDisplay = Display.getDefault();
            // syncExec runs the error dialog and the proxy dialog on the UI thread and blocks this
            // thread until that block returns.
            vDisplay.syncExec(() -> {
                new ApplicationDialogDisplayer(vDisplay).displayError(Messages.EmmaPreLogin_ProxyPacError);

                HttpProxyDialog vHttpProxyDialog = new HttpProxyDialog(vDisplay.getActiveShell());
                // The proxy dialog opens with its automatic-configuration option hidden after the
                // PAC error.
                vHttpProxyDialog.hideAutoConfig();
                vHttpProxyDialog.open();
            });
        } catch (Throwable pEx) {
            // Any other failure, including Errors, is wrapped in an ERROR status under the plug-in
            // ID. The caller then receives it as an EmmaException through PreloginResult.
            IStatus vStatus = new Status(IStatus.ERROR, Activator.PLUGIN_ID, pEx.getMessage(), pEx);
            aShutdownException = new EmmaException(vStatus,
                    Messages.EmmaApplication_UnexpectedErrorStartup);
        }
    }

    private UpdateApplicationHandlerService getUpdateApplicationHandlerService() {
        return LookupServices.getServiceFromBundle(this.getClass(), UpdateApplicationHandlerService.class);
    }

    private LoginFactory runPreLoginMethods(ProgressMonitor pProgressMonitor) {
        // Developer-world mode only decides whether the no-network messages below are shown as
        // information or as errors.
        boolean vIsDeveloperWorld = ClientInfoHelper.getClientInfo().isFlashTool();

        pProgressMonitor.setTaskName(Messages.EmmaLifecycleController_Initializing);

        pProgressMonitor.setTaskName(Messages.EmmaLifecycleController_DetectingProxySettings);
        pProgressMonitor.setTaskName(Messages.EmmaLifecycleController_TestingNetworkConnection);

        ProxyLoginDataProvider vProxyLoginDataProvider = new ProxyLoginDataPresenter();
        // The returned flag decides between the update path and the error-message path below.
        boolean vNetworkAvailable =
                aCoreStarter.configureNetwork(vProxyLoginDataProvider, false, null);

        ApplicationDialogDisplayer vDialogDisplayer = new ApplicationDialogDisplayer(Display.getDefault());
        CommunicationManager vCommunicationManager = getCommunicationManager();

        if (vNetworkAvailable) {
            // try to update the application

            Optional<ApplicationUpdater> vApplicationUpdater = getUpdateApplicationHandlerService().getApplicationUpdater();
            // Without an updater the update step is skipped and pre-login carries on.
            if (vApplicationUpdater.isPresent()) {
                EmmaStartupUpdater vEmmaStartupUpdater = new EmmaStartupUpdater(vApplicationUpdater.get());

                boolean vShutdownNeeded = vEmmaStartupUpdater.synchApplication(pProgressMonitor);

                if (vShutdownNeeded) {
                    // Whenever that update has failed or downloaded something
                    // we need to shut down the client and restart
                    aLogger.debug("A new update has either failed or been downloaded and the client needs to shutdown");
                    // Returning null makes PreloginResult report a restart, without checking
                    // drivers or starting pre-login.
                    return null;
                }
            }
            aLogger.debug("Got network!");

            pProgressMonitor.setTaskName(Messages.EmmaLifecycleController_Initializing);
        } else {
            // check which kind of error occurred
            boolean vIsConnected = vCommunicationManager.isConnected();

            // There are four cases, set by connectivity and mode. For example, connected in
            // developer world shows the server error dialog, while not connected outside developer
            // world shows the network information dialog. In every case execution continues to the
            // driver check.
            if (vIsConnected && !vIsDeveloperWorld) {
                vDialogDisplayer.displayInformation(Messages.EmmaApplication_ServerConnectUnable);
            } else if (vIsConnected && vIsDeveloperWorld) {
                vDialogDisplayer
                        .displayError(Messages.EmmaApplication_ServerConnectUnableInDeveloperWorld);
            } else if (!vIsDeveloperWorld) {
                vDialogDisplayer.displayInformation(Messages.EmmaApplication_NetworkConnectUnable);
            } else {
                vDialogDisplayer
                        .displayError(Messages.EmmaApplication_NetworkConnectUnableInDeveloperWorld);
            }
        }

        // This check runs on both network paths. Outdated drivers show an error-exit dialog and
        // end pre-login with null.
        if (!aCoreStarter.getApplicationEnvironment().isSwupDriversUpToDate()) {
            aLogger.error("Drivers not up to date.");
            vDialogDisplayer.displayErrorExit(Messages.EmmaApplication_DriversMissingTitle,
                    Messages.EmmaApplication_DriversMissingInfo,
                    Messages.AddressDrivers, Messages.AddressDrivers);
            return null;
        }

        // The factory returned here becomes aLoginFactory. A null from startPreLogin would also be
        // read as a restart.
        return aCoreStarter.startPreLogin();
    }

    /**
     * Get the result of this executed EmmaPreLoginThread
     * @return The result of this thread execution
     */
    PreloginResult getResult() {
        // Each call returns a new view over the thread's current fields, so values read before run
        // ends may still be null.
        return new PreloginResult();
    }

    /**
     * Result of the EmmaPreLoginThread
     */
    public class PreloginResult {
        /**
         * @return true if a restart is needed
         */
        public boolean isRestartNeeded() {
            // Example: after the driver check fails, aLoginFactory is null and this returns true.
            // getException still returns null, because no Throwable was caught.
            if (aLoginFactory == null) {
                return true;
            }
            return false;
        }

        /**
         * @return the EmmaException
         */
        public EmmaException getException() {
            return aShutdownException;
        }

        /**
         * @return the LoginFactory
         */
        public LoginFactory getLoginFactory() {
            return aLoginFactory;
        }
    }

    /**
     * Looked up again on every call through the bundle's service lookup.
     */
    private CommunicationManager getCommunicationManager() {
        return LookupServices.getServiceFromBundle(this.getClass(), CommunicationManager.class);
    }
}

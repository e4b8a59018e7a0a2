/*
 * Runs the steps that follow a successful login, in a fixed order. It initialises the client exec
 * controller with the workbench context and starts the periodic update check on that controller.
 * It then runs the core post-login and starts P2P from the UI preference store. Finally it
 * synchronises using a downloader factory that combines the P2P and HTTP factories. The
 * CoreServices returned by that synchronisation are kept and exposed through getCoreServices.
 */
package com.velnenor.cs.ma3.client.emma;

import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.fc.core.login.LoginContext;
import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.cs.ma.fc.core.startup.CoreStarter;
import com.velnenor.cs.ma.fc.domain.filedownload.factory.HttpFileDownloaderFactory;
import com.velnenor.cs.ma.fc.domain.filedownload.factory.StrategicFileDownloaderFactory;
import com.velnenor.cs.ma3.client.emma.internal.Messages;
import com.velnenor.cs.ma3.client.emma.login.PostLoginSequence;
import com.velnenor.cs.ma3.client.emma.method.P2PStartMethod;
import com.velnenor.cs.ma3.client.emma.ui.EmmaClientExecController;
import com.velnenor.cs.ma3.client.emma.ui.update.PeriodicApplicationUpdateChecker;
import com.velnenor.swup.communication.manager.CommunicationManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Starts the Emma post login sequence.
 */
class EmmaPostLoginSequence implements PostLoginSequence {
    /**
     * Supplied at construction and used for both core steps, startPostLogin and
     * postLoginSynchronize.
     */
    private final CoreStarter aCoreStarter;
    private final LoginContext aLoginContext;
    private IEclipseContext aWorkbenchContext;
    /**
     * Stays null until runPostLoginSequence completes its final synchronise step.
     */
    private CoreServices aCoreServices;

    /**
     * Constructor.
     * @param pCoreStarter
     *            CoreStarter
     * @param pLoginContext
     *            the loginContext
     * @param pWorkbenchContext
     *            Context of the Workbench
     */
    EmmaPostLoginSequence(CoreStarter pCoreStarter, LoginContext pLoginContext,
            IEclipseContext pWorkbenchContext) {
        aCoreStarter = pCoreStarter;
        aLoginContext = pLoginContext;
        aWorkbenchContext = pWorkbenchContext;
    }

    @Override
    public void runPostLoginSequence(ProgressMonitor pProgress) throws EmmaException {
        pProgress.setWorkRemaining(-1);
        pProgress.setTaskName(Messages.EmmaLifecycleController_LaunchingApplication);

        // Instantiate client singleton
        EmmaClientExecController vEmmaClientRestarter = EmmaClientExecController.getInstance();
        // The controller is initialised before the update checker is built, because the checker is
        // handed this same controller.
        vEmmaClientRestarter.init(aWorkbenchContext);

        // Start local update check thread
        PeriodicApplicationUpdateChecker vStartUpdateCheckMethod
                = new PeriodicApplicationUpdateChecker(vEmmaClientRestarter, Messages.FileUpdateDownloadProgressMessage);
        vStartUpdateCheckMethod.startPeriodicCheck();

        // Post login
        aCoreStarter.startPostLogin(aLoginContext, pProgress);

        // Configure and start P2P
        IPreferenceStore vPrefs = com.velnenor.cs.ma3.client.emma.ui.Activator.getInstance().getPreferenceStore();
        P2PStartMethod vP2PStartMethod = new P2PStartMethod(vPrefs);
        // The P2P downloader factory exists only after P2P is configured and started, so this call
        // must come before the factory list is built.
        FileDownloaderFactory vP2PFileDownloaderFactory = vP2PStartMethod.configureAndStart();
        // create the HTTP file downloader factory
        HttpFileDownloaderFactory vHttpFileDownloaderFactory = new HttpFileDownloaderFactory();
        // create the strategic downloader factory
        List<FileDownloaderFactory> vDownloaderFactoryList = new ArrayList<>();
        // P2P is added first and HTTP second; the strategic factory receives the factories in this
        // list order.
        vDownloaderFactoryList.add(vP2PFileDownloaderFactory);
        vDownloaderFactoryList.add(vHttpFileDownloaderFactory);
        // The communication manager comes from the service lookup for this bundle.
        FileDownloaderFactory vStrategicDownloaderFactory =
                new StrategicFileDownloaderFactory(vDownloaderFactoryList, getCommunicationManager());
        // Synchronize
        aCoreServices = aCoreStarter.postLoginSynchronize(vStrategicDownloaderFactory, pProgress);
    }

    /**
     * @return the coreServices
     */
    public CoreServices getCoreServices() {
        // Returns null if called before runPostLoginSequence has finished.
        return aCoreServices;
    }

    /**
     * Looked up again on every call rather than cached.
     */
    private CommunicationManager getCommunicationManager() {
        return LookupServices.getServiceFromBundle(this.getClass(), CommunicationManager.class);
    }

}

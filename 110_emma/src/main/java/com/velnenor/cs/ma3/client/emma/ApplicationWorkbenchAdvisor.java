/*
 * Configures the workbench and ties its lifecycle to core services. initialize turns on save and
 * restore and removes the cheat sheet action set. postStartup, under a busy cursor, sets the
 * window title, attaches connector and device-unit trackers to the core models, and starts device
 * management unless a transition-period check stops it. preShutdown asks for confirmation when
 * services still run. If shutdown goes ahead, it detaches the trackers and records the close as
 * user-initiated for isClosedByEndUser. Error statuses go to a lazily built handler that forwards
 * them to the log adapter, and restore/save state also load and save the application state after
 * the superclass.
 */
package com.velnenor.cs.ma3.client.emma;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.mgmnt.DeviceManagement;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitModel;
import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.cs.ma3.client.emma.ctrl.ConnectorTracker;
import com.velnenor.cs.ma3.client.emma.ctrl.DeviceUnitTracker;
import com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes;
import com.velnenor.cs.ma3.client.emma.internal.Messages;
import com.velnenor.cs.ma3.client.emma.internal.PhoenixChecker;
import com.velnenor.cs.ma3.client.emma.preferences.EmmaPreferences;
import com.velnenor.cs.ma3.client.emma.ui.TitleUpdater;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUtil;
import com.velnenor.cs.ma3.client.emma.ui.state.EmmaApplicationState;
import com.velnenor.cs.ma3.client.emma.ui.toolbar.EmmaToolBarManager;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.ActionSetRegistry;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.eclipse.ui.statushandlers.AbstractStatusHandler;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Applications workbench advisor that is managing the configuration of EMMA application.
 */
class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Created on first request in getWorkbenchErrorHandler.
     */
    private EmmaStatusHandler aStatusHandler;
    private final EmmaStatusLogAdapter aEmmaLogAdapter;
    /**
     * Both trackers are created in the postStartup task and detached again in preShutdown.
     */
    private ConnectorTracker aConnectorTracker;
    private DeviceUnitTracker aDeviceUnitTracker;
    /**
     * Set to true only when preShutdown agrees to shut down.
     */
    private boolean aIsClosedByEndUser;
    private final CoreServices aCoreServices;

    public ApplicationWorkbenchAdvisor (final EmmaStatusLogAdapter emmaLogAdapter, final CoreServices coreServices) {
        aEmmaLogAdapter = emmaLogAdapter;
        aCoreServices = coreServices;
        aIsClosedByEndUser = false;
    }

    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor (final IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor (configurer);
    }

    @Override
    public String getInitialWindowPerspectiveId() {
        return "com.velnenor.cs.ma3.client.emma.ui.perspective"; //$NON-NLS-1$
    }

    /**
     * Returns the global error handler to be registered to handle error status.
     * 
     * @return Global error handler to be registered
     */
    @Override
    public synchronized AbstractStatusHandler getWorkbenchErrorHandler() {
        // The method is synchronized, so concurrent first calls still produce a single handler.
        if (aStatusHandler == null) {
            aStatusHandler = new EmmaStatusHandler (aEmmaLogAdapter);
        }
        return aStatusHandler;
    }

    @Override
    public void initialize (final IWorkbenchConfigurer configurer) {
        super.initialize (configurer);
        // Turning on save and restore is what makes the workbench call restoreState and saveState
        // below.
        configurer.setSaveAndRestore (true);
        disableCheatSheets();
    }

    /**
     * Removes every registered action set whose id is in the list, through the extension that
     * declared it. More ids can be added to the array without changing the loop.
     */
    private static void disableCheatSheets() {
        ActionSetRegistry registry = WorkbenchPlugin.getDefault().getActionSetRegistry();
        IActionSetDescriptor[] descriptors = registry.getActionSets();
        String[] cheatSheetIds = { "org.eclipse.ui.cheatsheets.actionSet" }; //$NON-NLS-1$
        for (int i = 0; i < descriptors.length; i++) {
            boolean skip = false;
            for (int j = 0; j < cheatSheetIds.length; j++) {
                if (cheatSheetIds[j].equals (descriptors[i].getId())) {
                    skip = true;
                }
            }
            if (skip) {
                registry.removeExtension (descriptors[i].getConfigurationElement().getDeclaringExtension(),
                                          new Object[] { descriptors[i] });
            }
        }
    }

    @Override
    public void postStartup() {
        super.postStartup();
        // Bound to the window that is active when postStartup runs.
        final TitleUpdater titleUpdater = new TitleUpdater (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService (MWindow.class));

        // BusyIndicator.showWhile runs this on the calling UI thread and shows a busy cursor until
        // it returns.
        final Runnable task = new Runnable() {
            @Override
            public void run() {

                titleUpdater.setInitalStatus();

                aConnectorTracker = new ConnectorTracker();
                // Kept in fields so preShutdown can remove the same listener instances.
                aCoreServices.getConnectorModel().addConnectorChangeListener (aConnectorTracker);

                DeviceUnitModel deviceUnitModel = aCoreServices.getDeviceUnitModel();
                aDeviceUnitTracker = new DeviceUnitTracker();
                deviceUnitModel.addDeviceUnitChangeListener (aDeviceUnitTracker);

                // Start device management unless the transition period logic prevents it.
                startDeviceManagement();
            }

            private void startDeviceManagement() {
                boolean developerWorld = PreferenceStorageProvider.getStorageService()
                        .getBooleanValue (EmmaPreferences.DEVELOPERWORLD);

                // The checks run in order. If ONE executes, device management still starts.
                // Otherwise, if TWO executes, the method returns without starting it. If neither
                // executes, it falls through and starts.
                if (PhoenixChecker.TransitionPeriod.ONE.tryExecute (developerWorld)) {
                    aLogger.info ("Logic for transition period 1 executed. Starting device management.");
                    titleUpdater.setClientObsolote (PhoenixChecker.TransitionPeriod.isLegacyInstance());

                } else if (PhoenixChecker.TransitionPeriod.TWO.tryExecute (developerWorld)) {
                    aLogger.warn ("Logic for transition period 2 executed. Device management NOT started");
                    titleUpdater.setClientObsolote (PhoenixChecker.TransitionPeriod.isLegacyInstance());
                    return;
                }

                // Device management is fetched from the OSGi registry via this class's bundle and
                // started with a null argument.
                BundleContext bundleContext = FrameworkUtil.getBundle (getClass()).getBundleContext();
                ServiceReference<DeviceManagement> serviceReference = bundleContext.getServiceReference (DeviceManagement.class);
                DeviceManagement dm = bundleContext.getService (serviceReference);
                dm.start(null);
            }
        };

        BusyIndicator.showWhile (PlatformUI.getWorkbench().getDisplay(), task);
    }

    @Override
    public boolean preShutdown() {
        IWorkbenchWindow window = null;
        // Takes the first non-null window rather than the active one, so it doesn't depend on a
        // window being active during shutdown.
        for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows()) {
            if (w != null) {
                window = w;
                break;
            }
        }
        if (window != null) {
            EmmaToolBarManager.setVisible (window, true, false);
        } else {
            aLogger.warn ("No active workbench windows. Cannot set the toolbar visible. See eclipse bug 440179");
        }
        boolean shutdown;
        boolean servicesRunning = ModelUtil.isServiceRunning (ModelHandler.getInstance().getConnectorSocketList());
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        boolean isForcedShutdown = Boolean.getBoolean ("emma.exitWithoutConfirm"); //$NON-NLS-1$
        // If services run and exit isn't forced, the user is asked. If services run and exit is
        // forced, shutdown proceeds with an info log. If no services run, shutdown proceeds.
        if (servicesRunning && !isForcedShutdown) {
            shutdown = EmmaMessageDialog.openConfirm (getShell(), Messages.ApplicationWorkbenchAdvisor_ExitTitle,
                                                      Messages.ApplicationWorkbenchAdvisor_ExitWhileServicesRunningMessage);
            if (shutdown) {
                aLogger.warn (EmmaErrorCodes.EC_B0_002, "User confirmed shut down even though services are running.");
            }

        } else {
            shutdown = true;

            if (servicesRunning) {
                aLogger.info ("Shutdown even though service is running since confirmation has been disabled.");
            } else {
                aLogger.debug ("Shutdown event. No running services, so shutting down.");
            }
        }

        if (shutdown) {
            // When the user cancels, the trackers stay attached and the flag stays false.
            aIsClosedByEndUser = true;

            aCoreServices.getDeviceUnitModel().removeDeviceUnitChangeListener (aDeviceUnitTracker);
            aCoreServices.getConnectorModel().removeConnectorChangeListener (aConnectorTracker);
        }

        return shutdown;
    }

    private static Shell getShell() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // Null when no window is active.
        return window != null ? window.getShell() : null;
    }

    @Override
    public IStatus restoreState (final IMemento memento) {
        // Application state is loaded after the superclass restore, and only the superclass status
        // is returned.
        IStatus result = super.restoreState (memento);
        EmmaApplicationState.load();
        return result;
    }

    @Override
    public IStatus saveState (final IMemento memento) {
        // super runs first, then the application state is written to its own ui state file.
        IStatus result = super.saveState (memento);
        EmmaApplicationState.save();
        // Only the superclass status is returned, so the outcome of EmmaApplicationState.save is
        // not reflected in it.
        return result;
    }

    /**
     * Only true after preShutdown has accepted a shutdown.
     */
    public boolean isClosedByEndUser() {
        return aIsClosedByEndUser;
    }

    private static class EmmaStatusHandler extends AbstractStatusHandler {
        private final EmmaStatusLogAdapter aEmmaLogAdapter;

        public EmmaStatusHandler (final EmmaStatusLogAdapter adapter) {
            aEmmaLogAdapter = adapter;
        }

        @Override
        public void handle (final StatusAdapter statusAdapter, final int style) {
            IStatus status = statusAdapter.getStatus();
            aEmmaLogAdapter.logStatus (status);
        }
    }
}

/*
 * Bootstraps the service logic management bundle when the OSGi framework starts it. start first
 * merges defaults for the keys scanned from ServiceLogicPreferences into the shared preference
 * storage, so the later preference reads see them. It then builds a manager, updater and
 * downloader aimed at the directory that holds this bundle's file. Those three objects back an
 * OSGi command provider, which is registered only when the command-line preference is true, and
 * the BundleUpdater singleton is published as a service. The activator also listens to an
 * Updatejob built from the same three objects and logs that job's plan result when it reports
 * done.
 */
package com.velnenor.cs.device.io.servicelogic.mgmnt;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.servicelogic.mgmnt.impl.BundleUpdaterImpl;
import com.velnenor.cs.device.io.servicelogic.mgmnt.impl.CommandLine;
import com.velnenor.cs.device.io.servicelogic.mgmnt.impl.ServiceLogicDownloader;
import com.velnenor.cs.device.io.servicelogic.mgmnt.impl.ServiceLogicManager;
import com.velnenor.cs.device.io.servicelogic.mgmnt.impl.ServiceLogicUpdater;
import com.velnenor.cs.device.io.servicelogic.mgmnt.impl.Updatejob;
import com.velnenor.cs.device.io.servicelogic.mgmnt.prefs.ServiceLogicPreferences;
import com.velnenor.cs.device.io.servicelogic.mgmnt.update.UpdatePlanExecutionResult;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.io.File;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator for ServiceLogic Management.
 * 
 */
public class Activator implements BundleActivator, IJobChangeListener {

    /**
     * Stays null unless the command-line preference was true during start, which is why stop
     * checks it before unregistering.
     */
    private ServiceRegistration<CommandProvider> aCommandLine;
    private LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public void start(final BundleContext context) throws Exception {
        // Routes messages from the default merge into this bundle's log at info level.
        PreferenceMergeListener preferenceMergeListener = new PreferenceMergeListener() {
            public void inform(String message) {
                aLogger.info(message);
            }
        };

        // Either exception is only logged and start goes on, so the bundle still starts with
        // whatever values the storage already holds.
        try {
            PreferenceStorage preferenceStorage = PreferenceStorageProvider.getStorageService();

            new PreferenceDefaults(preferenceStorage, preferenceMergeListener)
                    .addDefaults(new PreferenceKeyScanner(ServiceLogicPreferences.class).getList());
        } catch (IllegalArgumentException e) {
            aLogger.info("Failed to initiate default properties: " + e.getMessage());
        } catch (IllegalAccessException e) {
            aLogger.info("Failed to initiate default properties: " + e.getMessage());
        }

        // The parent of the bundle's own file, a jar or a directory, becomes the download target;
        // an IOException from the locator propagates out of start.
        File bundleFileLocation = FileLocator.getBundleFile(context.getBundle());
        File downloadDir = bundleFileLocation.getParentFile();

        ServiceLogicManager manager = new ServiceLogicManager();
        ServiceLogicUpdater updater = new ServiceLogicUpdater();
        ServiceLogicDownloader downloader = new ServiceLogicDownloader(downloadDir);

        // Runs after the defaults are merged above, since it reads the command-line flag from the
        // same storage.
        registerCommandLine(context, manager, updater, downloader);
        registerManager(context);

        Updatejob updateJob = new Updatejob(manager, updater, downloader);
        // Registering this activator means done is called with this job's event when it finishes.
        updateJob.addJobChangeListener(this);
    }
    
    /**
     * Register as a BundleUpdater OSGi Service.
     * @param context The Framework context to extract bundle services from.
     */
    private void registerManager(BundleContext context) {
        context.registerService(BundleUpdater.class, BundleUpdaterImpl.getInstance(), null);
    }

    /**
     * Command line registration.
     * @param context to extract framework objects
     * @param manager ServiceLogicManager instance
     * @param updater ServiceLogicUpdater instance
     * @param downloader ServiceLogicDownloader instance
     */
    private void registerCommandLine(BundleContext context, ServiceLogicManager manager, ServiceLogicUpdater updater,
            ServiceLogicDownloader downloader) {
        PreferenceStorage preferenceStorage = PreferenceStorageProvider.getStorageService();

        if (preferenceStorage.getBooleanValue(ServiceLogicPreferences.ENABLE_CMD_LINE_MGMNT)) {
            // Register OSGi Commands
            aCommandLine = context.registerService(CommandProvider.class,
                    new CommandLine(manager, updater, downloader), null);
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Only the command provider handle is kept; the framework itself unregisters a bundle's
        // remaining services, including the BundleUpdater, when the bundle stops.
        if (aCommandLine != null) {
            aCommandLine.unregister();
        }
    }

    @Override
    public void done(IJobChangeEvent event) {
        Job job = event.getJob();
        // The type check ignores events from any other job; for an Updatejob, its plan result's
        // toString output is logged after a line break.
        if (job instanceof Updatejob) {
            Updatejob updateJob = (Updatejob) job;
            UpdatePlanExecutionResult planExecutionResult = updateJob.getPlanExecutionResult();

            aLogger.info("The update logic Execution Result was:\n" + planExecutionResult.toString());
        }
    }

    /**
     * This and the following callbacks are required by IJobChangeListener and do nothing.
     */
    @Override
    public void aboutToRun(IJobChangeEvent event) {
    }

    @Override
    public void awake(IJobChangeEvent event) {
    }

    @Override
    public void running(IJobChangeEvent event) {
    }

    @Override
    public void scheduled(IJobChangeEvent event) {
    }

    @Override
    public void sleeping(IJobChangeEvent event) {
    }
}

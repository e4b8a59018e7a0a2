/*
 * Starts and stops the bundle-update feature of this OSGi bundle. On start it merges default
 * preferences, looks up the manifest and security services, and builds one manager, planner and
 * downloader. These three objects are shared by the optional console commands and by an UpdateJob
 * whose completion this activator logs through its job listener. The downloader saves bundles into
 * the directory that holds this bundle's own file. On stop only the console command registration
 * is released.
 */
package com.velnenor.swup.ma.client.bundle.update;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.BundleUpdateService;
import com.velnenor.cs.ma.client.api.ManifestService;
import com.velnenor.cs.ma.client.api.SecurityService;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ma.client.bundle.update.impl.BundleDownloader;
import com.velnenor.swup.ma.client.bundle.update.impl.BundleUpdateManager;
import com.velnenor.swup.ma.client.bundle.update.impl.BundleUpdatePlanner;
import com.velnenor.swup.ma.client.bundle.update.impl.BundleUpdateServiceImpl;
import com.velnenor.swup.ma.client.bundle.update.impl.CommandLine;
import com.velnenor.swup.ma.client.bundle.update.jobs.UpdateJob;
import com.velnenor.swup.ma.client.bundle.update.prefs.BundleUpdatePreferences;
import com.velnenor.swup.ma.client.bundle.update.update.UpdatePlanExecutionResult;

import java.io.File;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator, IJobChangeListener {

    private ServiceRegistration<CommandProvider> aCommandLine;

    /**
     * One logger, shared by the preference listener, start and done.
     */
    private LoggerInterface aLogger = LoggingHandler.createLogger();

    public void start(BundleContext context) throws Exception {
        // Messages raised while merging preference defaults go to the info log.
        PreferenceMergeListener listener = new PreferenceMergeListener() {
            @Override
            public void inform(String msg) {
                aLogger.info(msg);
            }
        };
        // If merging the defaults fails, the error is logged and start goes on. Later preference
        // reads then fall back to whatever the storage already holds.
        try {
            PreferenceDefaults defaults = new PreferenceDefaults(PreferenceStorageProvider
                    .getStorageService(), listener);
            defaults.addDefaults(new PreferenceKeyScanner(BundleUpdatePreferences.class).getList());
        } catch (IllegalArgumentException | IllegalAccessException e) {
            aLogger.error("Failed to initiate default properties", e);
        }

        // Both services are found through this bundle's own context, taken from its class, not
        // through the context passed to start.
        ManifestService
                manifestService =
                new OSGiServiceLookUpUtil(FrameworkUtil.getBundle(
                        getClass()).getBundleContext()).getService(ManifestService.class);
        SecurityService
                securityService =
                new OSGiServiceLookUpUtil(FrameworkUtil.getBundle(
                        getClass()).getBundleContext()).getService(SecurityService.class);

        // The parent directory of this bundle's file becomes the download destination.
        // BundleDownloader throws if that path is a plain file or cannot be created, and that
        // aborts start.
        File bundleFile = FileLocator.getBundleFile(context.getBundle());
        BundleUpdateManager bundleUpdateManager = new BundleUpdateManager();
        BundleUpdatePlanner updatePlanner = new BundleUpdatePlanner();

        BundleDownloader
                bundleDownloader =
                new BundleDownloader(manifestService, securityService,
                        bundleFile.getParentFile());

        // Registration happens after the shared objects exist, so the console commands and the job
        // act on the same manager, planner and downloader.
        registerCommandLine(context, bundleUpdateManager, updatePlanner, bundleDownloader);
        registerService(context);

        // The job gets this activator as a listener so that done can log its plan result.
        UpdateJob bundleUpdateJob = new UpdateJob(bundleUpdateManager, updatePlanner, bundleDownloader);
        bundleUpdateJob.addJobChangeListener(this);
    }

    private static void registerService(BundleContext context) {
        BundleUpdateService
                bundleUpdateService =
                new BundleUpdateServiceImpl();
        // The service is registered with no properties, and its registration is not kept. The
        // framework removes it when the bundle stops.
        context.registerService(BundleUpdateService.class, bundleUpdateService, null);
    }

    /**
     * The console commands are registered only when the preference reads true; when it reads
     * false, aCommandLine stays null.
     */
    private void registerCommandLine(BundleContext context, BundleUpdateManager bundleUpdateManager,
            BundleUpdatePlanner updatePlanner, BundleDownloader
            bundleDownloader) {
        if (PreferenceStorageProvider.getStorageService()
                .getBooleanValue(BundleUpdatePreferences.ENABLE_CMD_LINE_MGMNT)) {
            aCommandLine =
                    context.registerService(CommandProvider.class,
                            new CommandLine(bundleUpdateManager, updatePlanner, bundleDownloader),
                            null);
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The check is needed because registration only happens when the preference allows it.
        if (aCommandLine != null) {
            aCommandLine.unregister();
        }
    }

    @Override
    public void done(IJobChangeEvent event) {
        Job job = event.getJob();
        // Events from any other kind of job are ignored.
        if (job instanceof UpdateJob) {
            UpdateJob updateJob = (UpdateJob) job;
            UpdatePlanExecutionResult result = updateJob.getPlanExecutionResult();
            aLogger.info("The bundle update execution result was:\n" + result.toString());
        }
    }

    /**
     * Only done does work; every other job-state callback is deliberately empty.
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

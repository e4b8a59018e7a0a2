/*
 * Runs user-behaviour collection. initializeService checks the enabled preference and stops any
 * earlier run. It then builds a fresh configuration, storage and remote-config helper and
 * schedules a single-thread periodic check. Whenever a check fetches a remote configuration, the
 * running handlers are stopped and replaced, and a Google Analytics handler is started only if
 * sending is enabled and sampling selects this client. The caller's thread and the scheduler
 * thread share the handler list, the storage, the helper and the communication client.
 */
package com.velnenor.swup.ub.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.network.CommunicationClientProvider;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;
import com.velnenor.swup.ub.api.UBClientConfiguration;
import com.velnenor.swup.ub.api.UBPreferences;
import com.velnenor.swup.ub.api.UBService;
import com.velnenor.swup.ub.ga.api.GAService;
import com.velnenor.swup.ub.impl.handlers.UserBehaviorHandler;
import com.velnenor.swup.ub.impl.handlers.googleanalytics.GAHandler;
import com.velnenor.swup.ub.impl.remoteconfig.RemoteConfigHolder;
import com.velnenor.swup.ub.impl.remoteconfig.UBRemoteConfigUtil;
import com.velnenor.swup.ub.impl.storage.UBStorage;
import com.velnenor.swup.ub.impl.storage.UBStorageImpl;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class UBServiceImpl implements UBService {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private ScheduledExecutorService aScheduler;

    private UBRemoteConfigUtil aServerConfigUtil;

    private CommunicationClient aCClient;

    private UBStorage aStorageHandler;

    /**
     * startService replaces this list instead of clearing it; stopService stops whatever list is
     * current.
     */
    private List<UserBehaviorHandler> aHandlers = new LinkedList<>();

    @Override
    public void initializeService(boolean online) {
        // When UB is disabled, nothing is created or scheduled.
        if (!PreferenceStorageProvider.getStorageService().getBooleanValue(UBPreferences.UB_ENABLED)) {
            aLogger.info("UB disabled in preferences, will not start");
            return;
        }
        // Stopping first keeps a re-initialisation from leaving an older scheduler or an older
        // handler's event listener active.
        stopService();

        UBClientConfiguration config = new UBClientConfigImpl();
        try {
            // UBStorageImpl may throw IOException, in which case no scheduler is created and the
            // service stays idle.
            aStorageHandler = new UBStorageImpl(config);
            aServerConfigUtil = new UBRemoteConfigUtil(config, aStorageHandler);

            // Offline, the first fetch fails and the stored remote config is used until a later
            // check reaches the server.
            aLogger.debug("Initializing UB service, online: " + online);
            aCClient = CommunicationClientProvider.getInstance().getCommunicationClient();

            if (aScheduler != null) {
                aScheduler.shutdownNow();
            }

            // A single thread means update checks never run at the same time as each other.
            aScheduler = Executors.newScheduledThreadPool(1);
            // An initial delay of 0 runs the first check at once; a refresh rate of 60 gives
            // checks at 0, 60, 120 minutes and so on. The rate must be positive, because
            // scheduleAtFixedRate rejects a zero or negative period with IllegalArgumentException.
            aScheduler.scheduleAtFixedRate(
                new UBRemoteConfigUpdateChecker(),
                0,
                config.getRemoteConfigRefreshRate(),
                TimeUnit.MINUTES
            );

        } catch (IOException e) {
            aLogger.error("Failed to initialize UB Service, will not handle User Behavior Events", e);
        }

    }

    @Override
    public void stopService() {
        if (aScheduler != null) {
            // shutdownNow also interrupts a check that is running.
            aScheduler.shutdownNow();
        }
        // Stopping each handler removes its event listener from the event service.
        aHandlers.forEach(UserBehaviorHandler::stop);
    }

    /**
     * The periodic task: each run asks for a remote configuration and restarts the handlers when
     * one is returned.
     */
    private class UBRemoteConfigUpdateChecker implements Runnable {

        @Override
        public void run() {
            try {
                Optional<RemoteConfigHolder> configHolder = aServerConfigUtil.fetchRemoteConfig(aCClient);
                // An empty result leaves the current handlers running unchanged.
                if (configHolder.isPresent()) {
                    // The old handlers are stopped before new ones start, so no listener is
                    // registered twice.
                    aHandlers.forEach(UserBehaviorHandler::stop);
                    startService(configHolder.get());
                }
            } catch (RuntimeException e) {
                aLogger.error("Failed to update UB remote config", e);
            }
        }

        private void startService(RemoteConfigHolder remoteConfig) {
            // If sampling is off, this list stays empty and nothing is collected until a later
            // configuration turns it on.
            aHandlers = new LinkedList<>();

            // Both conditions must hold: sending is enabled in the fetched configuration, and the
            // sampling check selects this client.
            if (remoteConfig.getConfig().getUBConfig().isSendingEnabled()
                    && aServerConfigUtil.isCollectionSamplingOn(remoteConfig.getConfig().getUBConfig())) {

                aLogger.debug("UB Collection sampling is on");

                // Looked up through OSGi on each restart, then configured with the tracking ID and
                // API version from the fetched configuration.
                GAService gaService = getGAService();
                gaService.configure(
                    remoteConfig.getConfig().getUBConfig().getGoogleAnalytics().getGoogleTrackingID(),
                    remoteConfig.getConfig().getUBConfig().getGoogleAnalytics().getGoogleAPIVersion()
                );
                GAHandler gaHandler = new GAHandler(
                    getEventService(),
                    aStorageHandler,
                    gaService
                );
                // start first sends any stored unsent files and then registers the event listener.
                gaHandler.start();
                // Kept in the list so that the next update or stopService can stop it.
                aHandlers.add(gaHandler);

            } else {
                aLogger.debug("UB Collection sampling is off");
            }

        }

        private EventService getEventService() {
            // Uses the context of the bundle that loaded this class to look up the service.
            BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
            OSGiServiceLookUp lookup = new OSGiServiceLookUpUtil(context);
            return lookup.getService(EventService.class);
        }

        private GAService getGAService() {
            BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
            OSGiServiceLookUp lookup = new OSGiServiceLookUpUtil(context);
            return lookup.getService(GAService.class);
        }
    }
}

/*
 * Builds the application update configuration at construction, initializes the UpdateManager
 * singleton with it and the client's perform-update flag, and keeps the configured update check
 * URL as a string. The updater and the URL are then served from that singleton and that string.
 */
package com.velnenor.cs.ma.fc.core.adapter.appsynch;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.appsynch.ApplicationSyncher;
import com.velnenor.cs.ma3.core.update.ApplicationUpdater;
import com.velnenor.cs.ma3.core.update.UpdateConfig;
import com.velnenor.cs.ma3.core.update.UpdateManager;
import com.velnenor.cs.ma3.serviceclient.core.configuration.ApplicationUpdateConfigBuilder;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implementation of {@link ApplicationSyncher} which holds a reference to the ApplicationUpdater.
 */
public class ApplicationSyncherImpl implements ApplicationSyncher {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final String aUpdaterStr;

    /**
     * Creates a new ApplicationSyncher instance.
     */
    public ApplicationSyncherImpl() {
        // Creating an instance therefore initializes the UpdateManager as a side effect.
        aUpdaterStr = configureApplicationUpdater();
    }

    @Override
    public ApplicationUpdater getApplicationUpdater() {
        UpdateManager updateManager = UpdateManager.getInstance();
        return updateManager.getApplicationUpdater();
    }

    @Override
    public URL getAppsynchUrl() {
        try {
            // The URL is parsed again on every call. A malformed string is logged and yields null,
            // so callers must handle null.
            return new URL(aUpdaterStr);
        } catch (MalformedURLException e) {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_018, "Invalid update url", e);
            return null;
        }
    }

    /**
     * Initializes the update manager with the application update configuration.
     *
     * @return the update url.
     */
    private String configureApplicationUpdater() {
        String updateCheckURL = "";
        UpdateManager updateManager = UpdateManager.getInstance();

        UpdateConfig updateConfig = ApplicationUpdateConfigBuilder.createConfig();
        updateCheckURL = updateConfig.getUpdateCheckURL();
        // The flag is read once here, so calling ClientConfiguration.setPerformUpdate later does
        // not change this initialization.
        updateManager.init(updateConfig, ClientConfiguration.isPerformUpdate());
        return updateCheckURL;
    }

}

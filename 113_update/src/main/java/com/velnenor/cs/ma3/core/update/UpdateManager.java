package com.velnenor.cs.ma3.core.update;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.core.update.internal.UpdateErrorCodes;

import java.io.IOException;

/**
 * The entry point for the application update, this class must be initialized with parameters once (before retrieving
 * the {@link ApplicationUpdater} object), see: {@link #init(UpdateConfig, boolean)}.
 */
public final class UpdateManager {
    /**
     * init may be called again, which replaces the config and the updater.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private UpdateConfig aConfig;
    private static UpdateManager aInstance = null;
    private ApplicationUpdater aUpdater;

    private UpdateManager() {
        // nothing
    }

    /**
     * Initialize the manager with the needed parameters and also do the needed things if this run of the application is
     * a restart that should install an updated metadata file. The parameters are used to setup the managers
     * {@link ApplicationUpdater} with the settings for all program execution runs to come.
     * @param aConfig An {@link UpdateConfig} object that contains all the parameters needed for configuration of the
     *            application update.
     * @param aIsRestartAfterUpdate If this is a restart of the application that should install an updated metadata
     *            file, this should be true.
     */
    public void init(UpdateConfig aConfig, boolean aIsRestartAfterUpdate) {
        // The config is validated before any state changes, so an invalid config leaves the
        // previous setup intact.
        if (!aConfig.isValid()) {
            throw new IllegalArgumentException("Incomplete update configuration!");
        }
        // The local metadata path is set on the factory before the updater and the cleaner are
        // created.
        ApplicationMetaDataHandlerFactory.setLocalMetaDataFilePath(aConfig.getLocalMetaDataFilePath());
        this.aConfig = aConfig;
        aUpdater = new ApplicationUpdaterImpl(this.aConfig);
        aLogger.info("UpdateManager initialized: IsRestartAfterUpdate=" + aIsRestartAfterUpdate);

        // if this run is a restart the metadata file needs to be handled
        if (aIsRestartAfterUpdate) {
            PostUpdateCleaner cleaner = new PostUpdateCleaner(this.aConfig);
            try {
                // Do post update actions
                Iterable<PostUpdateAction> postUpdateActions = aConfig.getPostUpdateActionList();
                // Post-update actions run before the new metadata file is moved into place. An
                // IOException from any of them skips the rest and the move, but init still
                // completes.
                for (PostUpdateAction action: postUpdateActions) {
                    action.performAction();
                }
                cleaner.moveNewMetaDataFile();
            } catch (IOException e) {
                aLogger
                .warn(
                        UpdateErrorCodes.EC_B3_006,
                        "The client said that this is a restart after an application update but the metadata file "
                                + "couldn't be replaced: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Gets the {@link ApplicationUpdater} for the application, this update manager must be initialized with parameters
     * before this call, otherwise and {@link IllegalStateException} will be thrown.
     * @return The application's {@link ApplicationUpdater}
     */
    public ApplicationUpdater getApplicationUpdater() {
        if (aConfig == null) {
            throw new IllegalStateException("Application update has to be configured before retrieving an " +
                ApplicationUpdater.class.getSimpleName() + ".");
        }
        return aUpdater;
    }

    /**
     * Checks if the {@link UpdateManager} is initialized.
     * @return true if the {@link UpdateManager} is initialized with the required parameters.
     */
    public boolean isValid() {
        // This returns true once init has stored a config.
        return (aConfig != null) ? true : false;
    }

    /**
     * Gets the {@link UpdateConfig} initiated to this update manager.
     * @return The parameters of application update if the UpdateManager has been initialized.
     * @throws IllegalStateException if the Update manager has not been initialized with parameters yet, use
     *             {@link #init(UpdateConfig, boolean)} to initiate.
     */
    public UpdateConfig getConfig() {
        if (aConfig == null) {
            throw new IllegalStateException("Application update has not been configured yet.");
        }
        return aConfig;
    }

    /**
     * Gets the singleton instance of {@link UpdateManager}.
     * @return The update manager instance.
     */
    public static synchronized UpdateManager getInstance() {
        if (aInstance == null) {
            aInstance = new UpdateManager();
        }
        return aInstance;
    }
}

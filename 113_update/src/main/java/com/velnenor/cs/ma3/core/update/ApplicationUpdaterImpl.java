/*
 * Drives one application update. checkForNewVersion delegates to an UpdateChecker built once from
 * the configured check URL. update reads the app-sync preferences and downloads through an
 * UpdateDownloader; when the download reports an update and applying is enabled, it hands off to
 * UpdateLaunchControl to start the updater and shut down. Both operations are synchronized on the
 * instance, so a check and an update never overlap, and the busy flag is raised only while update
 * runs. All paths and URLs come from the UpdateConfig passed to the constructor.
 */
package com.velnenor.cs.ma3.core.update;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma3.core.update.internal.UpdateErrorCodes;
import com.velnenor.cs.ma3.core.update.launch.ApplicationRestarter;
import com.velnenor.cs.ma3.core.update.launch.UpdateLaunchConfig;
import com.velnenor.cs.ma3.core.update.launch.UpdateLaunchControl;
import com.velnenor.cs.ma3.update.ta.ApplicationMetaDataException;

import java.io.File;
import java.io.IOException;

/**
 * Default implementation for the ApplicationUpdater.
 *
 *
 */
class ApplicationUpdaterImpl implements ApplicationUpdater {

    /** Log */
    private static LoggerInterface aLogger;

    static {
        aLogger = LoggingHandler.createLogger();
    }

    private final UpdateConfig aUpdateConfig;

    private final UpdateChecker aUpdateChecker;

    private boolean aBusy;

    /**
     * Creates a new {@code ApplicationUpdaterImpl} instance and configures it
     * with the passed {@code UpdateConfig}.
     *
     * @param aUpdateConfig The configuration to use for configuring the newly
     *               created ApplicationUpdaterImpl.
     */
    ApplicationUpdaterImpl(UpdateConfig aUpdateConfig) {
        aBusy = false;
        this.aUpdateConfig = aUpdateConfig;

        // The checker keeps state between checks (last-modified time and a found flag), so
        // building it once lets repeated checks share that state.
        aUpdateChecker = new UpdateChecker(this.aUpdateConfig.getUpdateCheckURL());
    }

    @Override
    public boolean isBusy() {
        return aBusy;
    }

    @Override
    public synchronized boolean checkForNewVersion() {
        return aUpdateChecker.checkForApplicationUpdates(aUpdateConfig.getApplicationVersion());
    }

    @Override
    public synchronized boolean update(ApplicationRestarter aApplicationRestarter, ProgressMonitor aProgressMonitor)
            throws IOException {
        boolean updateStarted = false;
        // Cleared in the finally block, so the flag drops back to false whether update returns,
        // throws, or skips downloading.
        aBusy = true;

        File localMetaDataFile = new File(aUpdateConfig.getLocalMetaDataFilePath());

        // Preferences are read fresh on every call, so a change to the download or apply switch
        // takes effect on the next update.
        AppSyncPreferences appSyncPreferences = new AppSyncPreferences();

        // Download the updates if downloading is enabled
        try {
            if (appSyncPreferences.isDownloadEnabled()) {
                UpdateDownloader downloader =
                        new UpdateDownloader(
                                aUpdateConfig.getUpdateCheckURL(),
                                localMetaDataFile,
                                new File(aUpdateConfig.getLocalTmpMetaDataFilePath()),
                                aUpdateConfig.getDownloaderFactory(),
                                new File(aUpdateConfig.getDownloadPath()),
                                aUpdateConfig.getBaseDownloadURL(),
                                aProgressMonitor);

                try {
                    // True means an update zip is present locally; only then is applying
                    // considered, and this branch is the only way the method returns true.
                    if (downloader.downloadUpdates()) {
                        // Update zip exists locally

                        // Should applying the downloaded update zip?
                        if (appSyncPreferences.isApplyEnabled()) {
                            aLogger.debug("Launching updater");
                            launchUpdate(aApplicationRestarter);
                            updateStarted = true;
                        } else {
                            aLogger.debug("Skipping apply updates since it is disabled");
                        }
                    } else {
                        aLogger.debug("No updates to download");
                    }
                } catch (ApplicationMetaDataException amde) {
                    aLogger.warn(UpdateErrorCodes.EC_B3_007,
                            "Failed to parse meta-data file:" + amde.getMessage(), amde);

                    // A parse failure that finds a local meta-data file deletes it and reports an
                    // IOException; if no such file exists, the exception is only logged and the
                    // method returns false.
                    if (localMetaDataFile.exists()) {
                        // Clear local install file
                        aLogger.debug("Removing local meta-data file:" + localMetaDataFile.getAbsolutePath());
                        localMetaDataFile.delete();
                        throw new IOException("The local installtion file is corrupt.");
                    }
                }
            } else {
                aLogger.debug("Skipping download updates since it is disabled.");
            }
        } finally {
            aBusy = false;
        }
        return updateStarted;
    }

    private void launchUpdate(ApplicationRestarter aApplicationRestarter) throws IOException {
        UpdateLaunchConfig launchConfig = aUpdateConfig.getUpdateLaunchConfig();

        UpdateLaunchControl launchControl =
                new UpdateLaunchControl(
                        launchConfig,
                        aUpdateConfig.getDownloadPath(),
                        aApplicationRestarter);

        // Launching is the last step and is expected to shut the application down through the
        // given restarter; an IOException it raises propagates out of update.
        launchControl.launchUpdaterAndShutdown();
    }

}

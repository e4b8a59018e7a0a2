package com.velnenor.cs.ma3.core.update;

import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.ma3.core.update.launch.UpdateLaunchConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * The update configuration holds values needed to configure the
 * application updater. It may be complemented by system properties
 * being set during startup or by configurable preferences specifying
 * limits for enabling download of application updates etc.
 *
 */
public class UpdateConfig {

    /**
     * Name of the folder where update files are downloaded
     */
    private static final String NEW_FILES_FOLDER = "updates";

    private String aUpdateCheckURL;
    private String aApplicationDataPath;
    private FileDownloaderFactory aDownloaderFactory;
    private String aLocalMetaDataFileName;
    private String aBaseDownloadURL;
    private UpdateLaunchConfig aLaunchConfig;
    private Iterable<PostUpdateAction> aPostUpdateActions;
    private String aApplicationVersion;

    /**
     * Creates a new UpdateConfig instance.
     * @param aApplicationVersion the version of this app, used to determine if
     *      there is a new update or not.
     */
    public UpdateConfig(String aApplicationVersion) {
        this.aApplicationVersion = aApplicationVersion;
        aPostUpdateActions = new ArrayList<PostUpdateAction>();
    }

    /**
     * Determines whether this instance is in a valid state.
     */
    public boolean isValid() {
        // The base download URL and post-update actions are not required here; a null base URL
        // still passes.
        return aUpdateCheckURL != null
                && aApplicationDataPath != null
                && aDownloaderFactory != null
                && aLaunchConfig != null
                && aLocalMetaDataFileName != null;
    }

    /**
     * Sets the file downloader to be used.
     */
    public void setDownloaderFactory(FileDownloaderFactory aDownloaderFactory) {
        if (aDownloaderFactory != null) {
            this.aDownloaderFactory = aDownloaderFactory;
        } else {
            throw new IllegalArgumentException("Null is not allowed as FileDownloaderFactory.");
        }
    }

    /**
     * The currently configured file downloader factory
     */
    public FileDownloaderFactory getDownloaderFactory() {
        return aDownloaderFactory;
    }

    /**
     * Sets the URL to check for application updates.
     */
    public void setUpdateCheckURL(String aUpdateCheckURLToSet) {
        this.aUpdateCheckURL = aUpdateCheckURLToSet;
    }

    /**
     * Gets the URL to to check for application updates.
     */
    public String getUpdateCheckURL() {
        return aUpdateCheckURL;
    }

    /**
     * Sets the path to the root directory for application data.
     * The application must have read and write access to this location.
     */
    public void setApplicationDataPath(String aApplicationDataPathToSet) {
        this.aApplicationDataPath = aApplicationDataPathToSet;
    }

    /**
     * Gets the path where the update files are downloaded.
     */
    public String getDownloadPath() {
        // For example, a data path "/data/app" gives "/data/app/updates" on a system using "/" as
        // separator.
        return aApplicationDataPath + File.separator + NEW_FILES_FOLDER;
    }

    /**
     * Gets the path to the root directory for application data.
     * The application must have read and write access to this location.
     */
    public String getApplicationDataPath() {
        return aApplicationDataPath;
    }

    /**
     * Sets the filename to be used for the local metadata file. A full path to the file will
     * be created by inserting the name into the aApplicationDataPath.
     */
    public void setLocalMetaDataFileName(final String aFileName) {
        if (aFileName == null) {
            throw new IllegalArgumentException("Local metadta file name must not be null");
        }
        this.aLocalMetaDataFileName = aFileName;
    }

    /**
     * Gets the full path to the local metadata file. This is the file that contains
     * the current version and delete lists that should be synchronized every update
     * check.
     */
    public String getLocalMetaDataFilePath() {
        // Built on every call, so setting the data path after the file name still gives the right
        // result; if either is unset, "null" ends up in the path.
        return aApplicationDataPath + File.separator + aLocalMetaDataFileName;
    }

    /**
     * Gets the full path to the local possible meta-data file downloaded when checking for
     * updates. This file should not contain any information of importance.
     * When the first successful update install has been done the temporary file should be
     * applied as the current meta data file.
     */
    public String getLocalTmpMetaDataFilePath() {
        // The temporary file sits beside the current one, e.g. "meta.xml" becomes "meta.xml.tmp".
        return getLocalMetaDataFilePath() + ".tmp";
    }

    /**
    * Sets the base download URL. This URL is the path used when downloading
    * update files.
    */
    public void setBaseDownloadURL(String aBaseDownloadURLToSet) {
        this.aBaseDownloadURL = aBaseDownloadURLToSet;
    }

    /**
    * Gets the base download URL.
    */
    public String getBaseDownloadURL() {
        return aBaseDownloadURL;
    }

    /**
    * Sets the configuration to be used when launching the
    * updater application.
    */
    public void setUpdateLaunchConfig(UpdateLaunchConfig launchConfig) {
        this.aLaunchConfig = launchConfig;
    }

    /**
     * Gets the configuration used when launching the
     * updater application.
     */
    UpdateLaunchConfig getUpdateLaunchConfig() {
        return aLaunchConfig;
    }

    /**
     * Lists platform specific actions that shall be performed
     * after the application update.
     */
    public Iterable<PostUpdateAction> getPostUpdateActionList() {
        return aPostUpdateActions;
    }

    /**
     * Sets platform specific actions that shall be performed
     * after the application update.
     */
    public void setPostUpdateActions(Iterable<PostUpdateAction> postUpdateActions) {
        // The given iterable is stored as is; passing null replaces the empty default list.
        this.aPostUpdateActions = postUpdateActions;
    }

    public String getApplicationVersion() {
        return aApplicationVersion;
    }
}

package swup.ma.client.updateapplicationhandler;

import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.PostUpdateAction;

import java.util.ArrayList;

import swup.ma.client.updateapplicationhandler.launch.UpdateLaunchConfig;

/**
 * Contains the settings to be passed to {@link UpdateManager}
 * for an Update application to function
 *
 */
public class UpdateConfig
{
    private String aUpdateApplicationBaseURL;  //The base URL for any update application files to download
    private String aUpdateApplicationManifestURL; //The full URL of the manifest file to download
    private String aDownloadPath;   //The filepath where we should store the downloaded update application files
    private String aApplicationRootPath;   //The absolute path for the application installation directory
    private String aStandardUserAccessPath; //The path where update application files has to be applied to
    private String aInstalledUpdateApplicationManifestPath;
    private UpdateLaunchConfig aLaunchConfig; //Holds the data needed for update launch
    private Iterable<PostUpdateAction> aPostUpdateActions;
    private String aApplicationVersion;
    private String aTempPath; //The filepath for storing temporary files on update
    private FileDownloaderFactory aDownloaderFactory; //Implementation of file downloader to use for downloading files

    /**
     * The version is fixed at construction and has no setter, so a null here can only be corrected
     * by building a new config.
     */
    public UpdateConfig(final String applicationVersion)
    {
        aApplicationVersion = applicationVersion;
        // Starts with an empty action list so a config with no post-update actions still passes
        // isValid and can be iterated without a null check.
        aPostUpdateActions = new ArrayList<PostUpdateAction>();
    }

    /**
     * Returns true only when every setting, including the launch config and downloader factory, is
     * non-null; UpdateManager.init rejects the config otherwise. Empty strings are not checked and
     * pass.
     */
    public boolean isValid()
    {
        if (aUpdateApplicationBaseURL == null || aUpdateApplicationManifestURL == null || aDownloadPath == null
            || aInstalledUpdateApplicationManifestPath == null || aUpdateApplicationBaseURL == null || aLaunchConfig == null
            || aPostUpdateActions == null || aApplicationVersion == null || aTempPath == null || aDownloaderFactory == null
            || aStandardUserAccessPath == null || aApplicationRootPath == null)
        {
            return false;
        }
        return true;
    }

    public String getApplicationVersion()
    {
        return aApplicationVersion;
    }

    /**
     * Sets the base URL used when downloading the Update application files
     * The base part of the download Url. For each downloaded application file, this path will be prefixed to the relative download Url found in
     * the manifest file.
     *
     * @param updateApplicationBaseURL the base URL
     */
    public void setUpdateApplicationBaseURL(final String updateApplicationBaseURL)
    {
        aUpdateApplicationBaseURL = updateApplicationBaseURL;
    }

    public String getUpdateApplicationBaseURL()
    {
        return aUpdateApplicationBaseURL;
    }

    /**
     * Sets the path to the Update application manifest file
     *
     * @param updateApplicationManifestURL the full URL to the Update application manifest file
     */
    public void setUpdateApplicationManifestURL(final String updateApplicationManifestURL)
    {
        aUpdateApplicationManifestURL = updateApplicationManifestURL;
    }

    public String getUpdateApplicationManifestURL()
    {
        return aUpdateApplicationManifestURL;
    }

    /**
     * Sets the path where downloaded files will be stored
     *
     * @param downloadPath the path where downloaded files will be stored
     */
    public void setDownloadPath(final String downloadPath)
    {
        aDownloadPath = downloadPath;
    }

    public String getDownloadPath()
    {
        return aDownloadPath;
    }

    /**
     * Sets the root path to the location of the application
     * @param rootPath the root path
     */
    public void setApplicationRootPath(final String rootPath)
    {
        aApplicationRootPath = rootPath;
    }

    public String getApplicationRootPath()
    {
        return aApplicationRootPath;
    }

    /**
     * Sets the standard user access path, used for files which were set to be installed
     * in the standard user access directory.
     *
     * @param path the standard user access path
     */
    public void setStandardUserAccessPath(final String path)
    {
        aStandardUserAccessPath = path;
    }

    public String getStandardUserAccessPath()
    {
        return aStandardUserAccessPath;
    }

    public void setTempPath(final String path)
    {
        aTempPath = path;
    }

    public String getTempPath()
    {
        return aTempPath;
    }

    /**
     * Sets the path to the metadata file for update application
     *
     * @param path the path to the metadata file
     */
    public void setInstalledUpdateApplicationManifestPath(final String path)
    {
        aInstalledUpdateApplicationManifestPath = path;
    }

    public String getInstalledUpdateApplicationManifestPath()
    {
        return aInstalledUpdateApplicationManifestPath;
    }

    /**
     * Derived from the installed manifest path each time, so it changes with it: for
     * "app/manifest.xml" this returns "app/manifest.xml.tmp". A null installed path yields
     * "null.tmp".
     */
    public String getTmpInstalledUpdateApplicationManifestPath()
    {
        return getInstalledUpdateApplicationManifestPath() + ".tmp";
    }

    /**
     * Sets the configuration settings used to launch Update after an update
     *
     * @param config the configuration settings
     */
    public void setUpdateLaunchConfig(final UpdateLaunchConfig config)
    {
        aLaunchConfig = config;
    }

    /**
     * For internal use only
     */
    UpdateLaunchConfig getUpdateLaunchConfig()
    {
        return aLaunchConfig;
    }

    /**
     * Returns the stored Iterable itself, so changes made through it by the caller affect the
     * config.
     */
    public Iterable<PostUpdateAction> getPostUpdateActionList()
    {
        return aPostUpdateActions;
    }

    /**
     * Sets a list of actions that must be performed after update has been applied
     *
     * @param actions a list with actions
     */
    public void setPostUpdateActions(final Iterable<PostUpdateAction> actions)
    {
        aPostUpdateActions = actions;
    }

    /**
     * Sets the factory used to create file downloader objects
     *
     * @param downloaderFactory the downloader factory object
     */
    public void setFileDownloaderFactory(final FileDownloaderFactory downloaderFactory)
    {
        aDownloaderFactory = downloaderFactory;
    }

    /**
     * Gets the factory used to create file downloader objects
     *
     * @return the file downloader factory
     */
    public FileDownloaderFactory getFileDownloaderFactory()
    {
        return aDownloaderFactory;
    }
}

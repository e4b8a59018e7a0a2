package swup.ma.client.updateapplicationhandler;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.ManifestService;
import com.velnenor.cs.ma.client.api.UpdateApplicationProtocolService;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.UpdateStatus;
import com.velnenor.cs.ma.client.api.updateapplicationprotocol.UpdateFileAction;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.osgi.framework.BundleContext;

/**
 * Checks the server manifest for a newer version and tells whether filtered files would block the
 * download.
 */
class UpdateChecker
{

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Last-Modified value from the previous download, -1 until one is known; passed back so an
     * unchanged manifest is not fetched again.
     */
    private long aRemoteVersionFileLastModified = -1;

    protected final String aServerManifestURL;

    /**
     * Once set, later checks return UPDATE_AVAILABLE at once without contacting the server, and
     * blocking filters are no longer evaluated.
     */
    private boolean aUpdateFound;

    private final String aTempPath;

    private final ManifestService aManifestService;

    private final UpdateApplicationProtocolService aUpdateApplicationProtocolService;

    /**
     * Constructs an UpdateChecker instance
     */
    UpdateChecker( String serverManifestUrl,
                   String tempPath )
    {
        aServerManifestURL = serverManifestUrl;
        aUpdateFound = false;
        aTempPath = tempPath;
        BundleContext bundleContextFromClass = OSGiServiceLookUpUtil.getBundleContextFromClass( getClass() );
        // Without a bundle context both services stay null, and a check would then fail with a
        // NullPointerException instead of an IOException.
        aUpdateApplicationProtocolService = bundleContextFromClass != null ? new OSGiServiceLookUpUtil( getClass() ).getService( UpdateApplicationProtocolService.class )
                                                                          : null;
        aManifestService = bundleContextFromClass != null ? new OSGiServiceLookUpUtil( getClass() ).getService( ManifestService.class )
                                                         : null;
    }

    /**
     * Checks the application's version on the update server. The update check can be blocked from downloading. If
     * updated vital client files are found, those updates can be optionally filtered so testing can be seamless. The
     * filters are matched as case-insensitive substrings of the install paths
     *
     * @param updateConfig
     *            - the {@link UpdateConfig} for the application
     * @param downloadFilters
     *            - optional filters for blocking downloads of specific files
     *
     * @return The {@link UpdateStatus}
     */
    UpdateStatus checkForApplicationUpdates( UpdateConfig updateConfig,
                                             String... downloadFilters )
    {
        // Are we allowed to access network?
        UpdateApplicationPreferences updateApplicationPreferences = new UpdateApplicationPreferences();
        // Disabled version checks report no update without any network access.
        if( !updateApplicationPreferences.isVersionCheckEnabled() )
        {
            aLogger.info( "Version check disabled. Will not check for updates" );
            return UpdateStatus.NO_UPDATE;
        }

        // Signal if update is available. Or maybe even blocked
        if( aUpdateFound )
        {
            return UpdateStatus.UPDATE_AVAILABLE;
        }
        Path downloadedManifest = null;
        try
        {
            // Download a new manifest file from the server
            downloadedManifest = Files.createTempFile( new File( aTempPath ).toPath(), null, null );

            long lastModified = aManifestService.downloadManifestFile( getManifestURL(),
                                                                       downloadedManifest,
                                                                       this.aRemoteVersionFileLastModified );
            // -1 means no new timestamp, so the previous one is kept.
            if( lastModified != -1 )
            {
                aRemoteVersionFileLastModified = lastModified;
            }
            // When manifest has not changed we skip
            if( downloadedManifest.toFile().length() == 0 )
            {
                return UpdateStatus.NO_UPDATE;
            }

            // Examine if versions differ
            String serverVersion = getVersionFromManifest( downloadedManifest );
            String localVersion = updateConfig.getApplicationVersion();
            // Any difference counts as an update, including an older server version.
            aUpdateFound = isVersionUpdated( serverVersion, localVersion );

            // Is it allowed to download updates?
            if( isBlocked( updateConfig, downloadedManifest, downloadFilters ) )
            {
                // Checked before reporting an update, so a filtered file turns an available update
                // into UPDATE_BLOCKED.
                return UpdateStatus.UPDATE_BLOCKED;
            }

            // Everything is ready, update available
            if( aUpdateFound )
            {
                return UpdateStatus.UPDATE_AVAILABLE;
            }

            // Default false/no update status
            return UpdateStatus.NO_UPDATE;
        }
        catch( IOException e1 )
        {
            // IO failures, including a malformed manifest URL, end in NO_UPDATE after the temp
            // file is deleted.
            aLogger.warn( UpdateErrorCodes.EC_B3_001, "Update check failed due to IO exception: " + e1.getMessage(), e1 );
        }
        finally
        {
            try
            {
                // Assume that the manifest is processed when exiting here
                // Delete temporary manifest file
                if( downloadedManifest != null )
                {
                    Files.delete( downloadedManifest );
                }
            }
            catch( IOException e1 )
            {
                aLogger.warn( "Failed to delete temporary manifest file" );
                aLogger.trace( e1 );
            }
        }
        // Any ugly issue will take us out of here with no update status
        return UpdateStatus.NO_UPDATE;
    }

    boolean isVersionUpdated( String serverVersion,
                              String localVersion )
    {
        aLogger.debug( "Version check, server version " + serverVersion );
        aLogger.debug( "Version check, local version " + localVersion );

        // Case-insensitive match; a null local version always counts as updated.
        if( ( localVersion != null ) && localVersion.equalsIgnoreCase( serverVersion ) )
        {
            return false;
        }
        return true;
    }

    URL getManifestURL()
        throws MalformedURLException
    {
        return new URL( aServerManifestURL );
    }

    String getVersionFromManifest( Path downloadedManifest )
        throws FileNotFoundException, IOException
    {
        return aUpdateApplicationProtocolService.getVersionFromManifest( downloadedManifest );
    }

    /**
     * Filter downloads of when updating
     *
     * @param updateConfig
     *            - The configuration instance
     * @param downloadedManifest
     *            - the downloaded manifest to use for update filtering
     * @param downloadFilters
     *            - String filters used to find files for download
     *
     * @return True - if a match for any of the filters are found
     * @throws IOException
     * @throws FileNotFoundException
     */
    private boolean isBlocked( UpdateConfig updateConfig,
                               Path downloadedManifest,
                               String... downloadFilters )
        throws FileNotFoundException,
        IOException
    {
        boolean blocked = false;
        // With no filters or no update nothing is blocked, and the installed manifest is not read.
        if( aUpdateFound && ( downloadFilters.length > 0 ) )
        {
            // There is an update and we have a filter
            // Investigate if there are updates for files we want to filter downloads on
            File currentInstalledManifest = new File( updateConfig.getInstalledUpdateApplicationManifestPath() );
            List<UpdateFileAction> actions = aUpdateApplicationProtocolService.calculateUpdateActions( currentInstalledManifest,
                                                                                                       downloadedManifest.toFile(),
                                                                                                       aManifestService );

            for( UpdateFileAction fileInfo : actions )
            {
                // Check (string) matching between filter and download file
                blocked = Arrays.asList( downloadFilters ).stream()
                    .anyMatch( downloadFilter -> fileInfo.getApplicationFile()
                        .getRelativeInstallPath()
                        .toLowerCase()
                        .contains( downloadFilter.toLowerCase() ) && fileInfo.getFileAction()
                                                                      .equals( UpdateFileAction.FileAction.DOWNLOAD_FILE ) );

                // Any match is signaling a block
                if( blocked )
                {
                    break;
                }
            }
        }
        return blocked;
    }
}

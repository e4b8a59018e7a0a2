/*
 * Drives one update run for an application. checkForNewVersion asks an UpdateChecker built from
 * the config's manifest URL and temp path. update downloads the server manifest, fetches the
 * changed files and, if preferences allow, launches the updater that shuts the application down.
 * Both public operations are synchronized on the instance, so a check and an update never overlap,
 * and the busy flag is raised for the length of update so callers can poll it without taking the
 * lock. The security service is looked up lazily and cached.
 */
package swup.ma.client.updateapplicationhandler;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.security.InvalidSignatureException;
import com.velnenor.cs.ma.client.api.SecurityService;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationExecutionController;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.UpdateStatus;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.File;
import java.io.IOException;

import org.osgi.framework.FrameworkUtil;

import swup.ma.client.updateapplicationhandler.launch.UpdateLaunchConfig;
import swup.ma.client.updateapplicationhandler.launch.UpdateLaunchControl;

/**
 * Helper class for running system application upgrades automatically when needed.
 *
 *
 */
class ApplicationUpdaterImpl implements ApplicationUpdater
{

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final UpdateConfig aUpdateConfig;
    private final UpdateChecker aUpdateChecker;

    /**
     * True only while update runs; cleared in its finally block whether it returns normally or
     * throws.
     */
    private boolean aBusy = false;
    private SecurityService aSecurityService;

    ApplicationUpdaterImpl( UpdateConfig aUpdateConfig )
    {
        this.aUpdateConfig = aUpdateConfig;
        // Prepare manifest file checker
        aUpdateChecker = new UpdateChecker( this.aUpdateConfig.getUpdateApplicationManifestURL(),
                                            this.aUpdateConfig.getTempPath() );
    }


    /**
     * Not synchronized, so it can be called during a running update instead of waiting for that
     * update to finish.
     */
    @Override
    public boolean isBusy()
    {
        return aBusy;
    }

    @Override
    public synchronized UpdateStatus checkForNewVersion( String... fileFilters )
    {
        // The varargs filters are passed on unchanged; with none given, the checker never reports
        // the update as blocked.
        return aUpdateChecker.checkForApplicationUpdates( aUpdateConfig, fileFilters );
    }

    @Override
    public synchronized boolean update( final ApplicationExecutionController restarter,
                                        ProgressMonitor monitor,
                                        String progressTitle )
        throws IOException, InvalidSignatureException
    {
        boolean applied = false;
        // Set before the preferences and the security service are read, so isBusy reports true
        // from the start of the run.
        aBusy = true;
        UpdateApplicationPreferences updateApplicationPreferences = new UpdateApplicationPreferences();
        SecurityService securityService = getSecurityService();
        try
        {
            // Preferences are read from storage on each call, so a change to the download setting
            // takes effect on the next update.
            if ( !updateApplicationPreferences.isDownloadEnabled() )
            {
                // Exit if downloading of files is disabled in settings
                aLogger.debug( "Skipping download of updates since it is disabled." );
                return false;
            }
            // The downloader gets the installed manifest, a temporary copy path for it, the
            // download, user and root folders, the base URL for files, the progress monitor and
            // the public key paths from the security service.
            UpdateDownloader updateDownloader = new UpdateDownloader( aUpdateConfig.getFileDownloaderFactory(),
                                                                      aUpdateConfig.getUpdateApplicationManifestURL(),
                                                                      new File( aUpdateConfig.getInstalledUpdateApplicationManifestPath() ),
                                                                      new File( aUpdateConfig.getTmpInstalledUpdateApplicationManifestPath() ),
                                                                      new File( aUpdateConfig.getDownloadPath() ),
                                                                      new File( aUpdateConfig.getStandardUserAccessPath() ),
                                                                      new File( aUpdateConfig.getApplicationRootPath() ),
                                                                      aUpdateConfig.getUpdateApplicationBaseURL(),
                                                                      monitor,
                                                                      securityService.getUaPublicKeyPaths() );

            // Start by download manifest file and comparing to local install
            if ( updateDownloader.preDownloadManifest() )
            {
                // Something to download and apply?
                applied = performUpdate( updateDownloader,
                                         restarter,
                                         updateApplicationPreferences.isApplyEnabled(),
                                         null,
                                         progressTitle );
            }
        }
        finally
        {
            // Reset on every exit path, including the early return and any exception from the
            // downloader.
            aBusy = false;
        }
        return applied;
    }

    /**
     * Returns true only when getUpdates succeeded and applying was enabled, so the updater was
     * launched.
     */
    private boolean performUpdate( UpdateDownloader updateDownloader,
                                   ApplicationExecutionController restarter,
                                   boolean applyUpdates,
                                   File tempDownloadDir,
                                   String progressTitle )
        throws IOException
    {
        // isDownloadEnabled checked earlier
        boolean applied = false;

        if ( !updateDownloader.getUpdates( progressTitle ) )
        {
            // No updates could be found for the given criteria
            aLogger.debug( "No updates could be found for current application" );
        }
        else
        {
            // Successfully downloaded updates with the criteria

            if ( applyUpdates )
            {
                // Launch updater in separate process to be able to shut down and apply
                aLogger.debug( "Launching updater" );
                launchUpdate( restarter );
                applied = true;
            }
            else
            {
                aLogger.debug( "Skipping apply updates since it is disabled" );
            }
        }
        return applied;
    }

    /**
     * Builds a fresh UpdateLaunchControl each time from the config's launch settings, the same
     * download folder the downloader was given, and the caller's restarter.
     */
    private void launchUpdate( final ApplicationExecutionController restarter )
    {
        UpdateLaunchConfig updateLaunchConfig = aUpdateConfig.getUpdateLaunchConfig();
        UpdateLaunchControl launchControl = new UpdateLaunchControl( updateLaunchConfig,
                                                                     aUpdateConfig.getDownloadPath(),
                                                                     restarter );
        launchControl.launchUpdaterAndShutdown();
    }

    /**
     * Looks the service up through this bundle's context on first use and caches it; if the lookup
     * yields null, the next call tries again because the cache test is on null.
     */
    private SecurityService getSecurityService()
    {
        if ( aSecurityService == null )
        {
            OSGiServiceLookUpUtil lookUpUtil = new OSGiServiceLookUpUtil( FrameworkUtil.getBundle( getClass() )
                .getBundleContext() );
            aSecurityService = lookUpUtil.getService( SecurityService.class );
        }
        return aSecurityService;
    }
}

package swup.ma.client.updateapplicationhandler;

import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.PostUpdateAction;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.cs.uac.UACHelper;

import java.io.File;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;

import swup.ma.client.updateapplicationhandler.launch.UpdateLaunchConfig;

/**
 * ApplicationUpdateConfigBuilder is responsible for constructing an {@link UpdateConfig} instance for the
 * passed in client info
 *
 *
 */
public final class ApplicationUpdateConfigBuilder
{
    /**
     * Only static members are used, so instances are not allowed.
     */
    private ApplicationUpdateConfigBuilder()
    {
        // Do not allow instantiation of a FACADE object.
    }

    /**
     * Create UpdateConfig instance based on information from the passed in client info
     *
     * @param aCtx
     *            - client info for which to create an UpdateConfig instance
     * @param fileDownloaderFactory
     *            - factory to create a file downloading service
     *
     * @return an {@link UpdateConfig} instance for the passed in client info
     */
    public static UpdateConfig createConfig( ClientInfo aCtx,
                                             FileDownloaderFactory fileDownloaderFactory )
    {
        // All per-user paths below are rooted in the same app data path, so download, manifest and
        // access paths move together.
        String uacStandardUserRootPath = UACHelper.getInstance().getAppDataPath();
        String applicationRootPath = getApplicationRootPath();
        String version = aCtx.getVersion().getVersion();
        final UpdateConfig conf = new UpdateConfig( version );

        conf.setInstalledUpdateApplicationManifestPath( uacStandardUserRootPath
                                                        + "/settings/update-application.json" );

        conf.setDownloadPath( uacStandardUserRootPath + "/updates" );
        conf.setApplicationRootPath( applicationRootPath );
        conf.setStandardUserAccessPath( uacStandardUserRootPath );
        conf.setTempPath( UACHelper.getInstance().getTempPath() );
        UpdateApplicationPreferences updateApplicationPreferences = new UpdateApplicationPreferences();

        // The URL shape depends on the configured URL format; the manifest URL is always this base
        // plus "/manifest.json".
        String updateApplicationUrl = updateApplicationPreferences.getUpdateApplicationUrl( aCtx.getUpdateApplicationName(),
                                                                                           getOSTag() );

        conf.setUpdateApplicationBaseURL( updateApplicationUrl );
        conf.setUpdateApplicationManifestURL( updateApplicationUrl + "/manifest.json" );

        OSGiServiceLookUpUtil service = new OSGiServiceLookUpUtil( ApplicationUpdateConfigBuilder.class );
        conf.setPostUpdateActions( service.getServices( PostUpdateAction.class ) );

        // for downloading update files, needs file downloading service
        conf.setFileDownloaderFactory( fileDownloaderFactory );

        // The last argument is true when the client runs without a GUI.
        UpdateLaunchConfig updateLaunchConfig = new UpdateLaunchConfig( applicationRootPath,
                                                                        aCtx.getExecName(),
                                                                        !aCtx.isUsingGUI() );
        conf.setUpdateLaunchConfig( updateLaunchConfig );
        return conf;
    }

    private static String getApplicationRootPath()
    {
        String location = Platform.getInstallLocation().getURL().getPath();
        // Every "file:/" in the install location is replaced with "plugins" before normalizing, so
        // the result depends on that substring appearing in the URL path.
        File applicationRoot = new File( location.replaceAll( "file:/", "plugins" ) );
        return applicationRoot.toPath().normalize().toString();
    }

    private static String getOSTag()
    {
        // Only Mac is told apart; any other or missing OS name gives "windows".
        String os = System.getProperty( "os.name" );
        if ( os == null )
        {
            return "windows"; // default when the OS is unknown
        }
        return os.toUpperCase( Locale.ROOT ).contains( "MAC" ) ? "macosx" : "windows";
    }
}

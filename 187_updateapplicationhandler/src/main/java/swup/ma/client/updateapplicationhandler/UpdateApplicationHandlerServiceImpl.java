/*
 * Single instance behind UpdateApplicationHandlerService that forwards to the UpdateManager
 * singleton. setClientInfo builds an UpdateConfig for the client and initialises the manager. The
 * getters return empty results until the manager reports itself valid. The manifest URL from the
 * latest config is kept here to answer getApplicationUpdateUrl.
 */
package swup.ma.client.updateapplicationhandler;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Optional;

class UpdateApplicationHandlerServiceImpl implements UpdateApplicationHandlerService
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final UpdateApplicationHandlerServiceImpl INSTANCE = new UpdateApplicationHandlerServiceImpl();

    /**
     * Manifest URL from the most recent setClientInfo call; replaced on each call.
     */
    private String aApplicationUpdate;

    private UpdateApplicationHandlerServiceImpl()
    {
        // Private constructor
        aApplicationUpdate = "";
    }

    @Override
    public void setClientInfo( ClientInfo ctx, FileDownloaderFactory fileDownloaderFactory )
    {
        UpdateManager updateManager = UpdateManager.getInstance();
        UpdateConfig config = ApplicationUpdateConfigBuilder.createConfig( ctx, fileDownloaderFactory );
        // Recorded before init, so the URL matches the config the manager was given.
        aApplicationUpdate = config.getUpdateApplicationManifestURL();
        updateManager.init( config );
    }

    @Override
    public Optional<ApplicationUpdater> getApplicationUpdater()
        throws IllegalStateException
    {
        UpdateManager updateManager = UpdateManager.getInstance();
        if( !updateManager.isValid() )
        {
            return Optional.empty();
        }
        return Optional.of( updateManager.getApplicationUpdater() );
    }

    @Override
    public Optional<URL> getApplicationUpdateUrl()
    {
        if( !UpdateManager.getInstance().isValid() )
        {
            return Optional.empty();
        }
        else
        {
            try
            {
                // A string that does not parse as a URL is logged at debug level and reported as
                // empty, the same as an invalid manager.
                return Optional.of( new URL( aApplicationUpdate ) );
            }
            catch( MalformedURLException e )
            {
                aLogger.debug( "Invalid update url", e );
            }
            return Optional.empty();
        }
    }

    @Override
    public void performUpdate()
    {
        UpdateManager.getInstance().performUpdate();
    }

    static synchronized UpdateApplicationHandlerServiceImpl getInstance()
    {
        return INSTANCE;
    }

    @Override
    public long getPeriodicUpdateInterval()
    {
        // A new preferences object per call means a changed interval setting is picked up on the
        // next call.
        return new UpdateApplicationPreferences().getPeriodicVersionCheckInterval();
    }

}

package swup.ma.client.updateapplicationhandler;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.PostUpdateAction;

import java.io.IOException;

/**
 * Singleton object for retrieving bundle settings and status,
 * as well functionality to be called once an update has taken place.
 *
 */
public final class UpdateManager
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Created lazily by getInstance. Only that method is synchronized, so init and the other
     * accessors are not guarded against concurrent use.
     */
    private static UpdateManager aInstance;
    private UpdateConfig aConfig;
    /**
     * Public and not final, so any caller can change the file name that UpdateDownloader compares
     * and moves downloads to.
     */
    public static String UPDATE_EXECUTABLE_FILE_NAME = "Update.exe";

    private UpdateManager()
    {
    }

    /**
     * Initializes Update application based on provided configuration settings.
     *
     * @param config Configuration settings to be used when communicating with update.
     * @throws IllegalArgumentException if the configuration is incomplete
     */
    public void init(final UpdateConfig config)
    {
        // Validation happens before the assignment, so a rejected config never replaces the one
        // already stored.
        if (!config.isValid())
        {
            throw new IllegalArgumentException("Incomplete update configuration!");
        }
        aConfig = config;
    }

    /**
     * Performs the update, using the configuration provided through {@link UpdateManager#init(UpdateConfig)}
     * Post actions (from {@link UpdateConfig#setPostUpdateActions(Iterable)} will be run at this time.
     */
    public void performUpdate()
    {
        aLogger.info("Performing update...");
        // Does not check whether init was called. Without a config, getPostUpdateActionList throws
        // a NullPointerException, which is not caught here.
        PostUpdateCleaner cleaner = new PostUpdateCleaner(aConfig);
        try
        {
            for (PostUpdateAction action : aConfig.getPostUpdateActionList())
            {
                // If an action throws an IOException, the remaining actions and the manifest move
                // are skipped and the error is only logged.
                action.performAction();
            }
            //Only done once all post update actions have completed
            cleaner.moveUpdateApplicationFile();
        }
        catch (IOException exception)
        {
            aLogger.warn(UpdateErrorCodes.EC_B3_006, "The client requested to perform an update application but the metadata file couldn't be replaced: "
                                                     + exception.getMessage(), exception);
        }
    }

    /**
     * Retrieves the class enabling Update interaction with this bundle.
     * @return the updater class
     */
    public ApplicationUpdater getApplicationUpdater()
    {
        if (aConfig != null)
        {
            return new ApplicationUpdaterImpl(aConfig);
        }
        throw new IllegalStateException("Application update has to be configured before retrieving an "
            + ApplicationUpdater.class.getSimpleName()
            + ".");
    }

    /**
     * Checks that Update has been configured and is ready for use
     *
     * @return true if update is ready
     */
    public boolean isValid()
    {
        // Only checks that init has succeeded.
        if (aConfig != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Retrieves the configuration settings provided by the Client.
     * @return the configuration set through {@link UpdateManager#init(UpdateConfig)}
     */
    public UpdateConfig getConfig()
    {
        if (aConfig == null)
        {
            throw new IllegalStateException("Application update has not been configured yet.");
        }
        return aConfig;
    }

    public static synchronized UpdateManager getInstance()
    {
        if (aInstance == null)
        {
            aInstance = new UpdateManager();
        }
        return aInstance;
    }
}

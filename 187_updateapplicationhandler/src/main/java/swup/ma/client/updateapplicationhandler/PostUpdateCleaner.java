/*
 * Moves the temporary update-application manifest named in UpdateConfig onto the installed
 * manifest path. The installed copy is replaced only when the temporary one exists.
 */
package swup.ma.client.updateapplicationhandler;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Help class for moving temporary files into place after an update to make sure that the data files
 * are in a good state.
 *
 *
 */
public class PostUpdateCleaner
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final UpdateConfig aConfig;

    PostUpdateCleaner( UpdateConfig updateConfig )
    {
        this.aConfig = updateConfig;
    }

    void moveUpdateApplicationFile() throws IOException
    {
        Path src = new File( this.aConfig.getTmpInstalledUpdateApplicationManifestPath()).toPath().normalize();
        // With no temporary file, the installed manifest is left untouched and no exception is
        // raised.
        if( !src.toFile().exists() )
        {
            aLogger.debug( "No temporary Update application manifest file to move..." );
            return;
        }
        Path dst = new File( this.aConfig.getInstalledUpdateApplicationManifestPath()).toPath().normalize();
        aLogger.info( "Updating the Update application manifest file, source: " + src + ", target: " + dst );
        // REPLACE_EXISTING lets the move overwrite an existing installed manifest; any IO failure
        // propagates to the caller.
        Files.move( src, dst, StandardCopyOption.REPLACE_EXISTING );
    }

}

package com.velnenor.cs.ma3.core.update.launch;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.core.update.internal.UpdateErrorCodes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This class will launch update packages through an "Update"-executable
 */
class UpdateExecutableLauncher extends AbstractUpdateLauncher {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static String UPDATE_EXECUTABLE_FILE_NAME = "Update.exe";

    private final String aExecutableName;

    /**
     *
     * @param aExecutableName the name of the launched executable in the upgrade package
     */
    UpdateExecutableLauncher(String aExecutableName) {
        this.aExecutableName = aExecutableName;
    }

    @Override
    void launchUpdater() throws IOException {
        aLogger.info("Using update.exe updater");
        try {
            ArrayList<String> updateProgram = new ArrayList<String>();

            // The updater is expected at "Update.exe" directly inside the new files folder, for
            // example "C:\dl\Update.exe" when the folder is "C:\dl".
            updateProgram.add(aNewFilesFolder.getAbsolutePath() + File.separator + UPDATE_EXECUTABLE_FILE_NAME);

            updateProgram.add("-execute");
            updateProgram.add(aExecutableName);
            updateProgram.add("-clean");

            // "-quiet" is added only when quiet is requested, so the argument list has either four
            // or five entries.
            if (aQuiet) {
                updateProgram.add("-quiet");
            }

            // A failure to start the updater is logged here and rethrown, so the caller does not
            // shut down for an update that never runs.
            launchUpdaterFile(updateProgram);

        } catch (IOException e) {
            aLogger.warn(UpdateErrorCodes.EC_B3_005, "Exception executing updater.", e);
            throw e;

        } catch (Throwable e) {
            aLogger.warn(UpdateErrorCodes.EC_B3_006, "Top level exception handling executing external executable file.", e);
        }

    }

}

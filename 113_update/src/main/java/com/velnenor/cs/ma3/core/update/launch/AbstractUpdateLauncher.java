package com.velnenor.cs.ma3.core.update.launch;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class holds common functionality for launching updater files.
 */
abstract class AbstractUpdateLauncher implements UpdateLauncher {
    File aNewFilesFolder;
    boolean aQuiet;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Saves the arguments and executes the subclass implementation.
     * <p>
     * Implemented from UpdateLauncher.
     *
     * @param aNewFilesFolder
     * @param quiet
     * @throws IOException if the updater could not be started.
     */
    @Override
    public void launchUpdater(File aNewFilesFolder, boolean quiet) throws IOException {
        // The fields are only written here, so a subclass's launchUpdater() sees the folder and
        // quiet flag of the most recent call.
        this.aNewFilesFolder = aNewFilesFolder;
        this.aQuiet = quiet;

        aLogger.debug("About to launch the updater, info: NewFilesFolder='" + this.aNewFilesFolder + "', Quiet='" + this.aQuiet
                + "'");
        launchUpdater();
    }

    /**
     * Each updater should implement this function, to
     * launch their given updater file. The updater file should already be initialized
     * in member variables prior to this.
     */
    abstract void launchUpdater() throws IOException;

    /**
     * Execute an updater launcher using a ArrayList of String arguments.
     *
     * @param program The program that should be started.
     * @throws IOException
     */
    void launchUpdaterFile(ArrayList<String> program) throws IOException {
        // ProcessBuilder takes the list as given: element 0 is the program and the rest are passed
        // as separate arguments without shell splitting.
        ProcessBuilder pb = new ProcessBuilder(program);
        aLogger.info("About to start the Processbuilder");
        List<String> commands = pb.command();

        for (int i = 0; i < commands.size(); i++) {
            aLogger.info("Process Command " + i + ": " + commands.get(i));
        }

        // The started process is not waited on and its streams are not read, so this returns as
        // soon as the process is spawned and the updater runs on its own.
        pb.start();

        aLogger.info("Processbuilder started!");
    }

}

package com.velnenor.cs.ma3.client.emma;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Cleaning up of the working directory when started. Files will be found in the working directory and named like:
 * writableArea123.dll
 */
public class EquinoxWorkingDirCleaner extends Thread {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Name of files to delete.
     */
    protected static final String FILE_NAME_REGEX = "^writ{1,2}ableArea\\d+\\.dll$";

    /**
     * Constructor.
     */
    public EquinoxWorkingDirCleaner() {
        super(EquinoxWorkingDirCleaner.class.getSimpleName());
    }

    @Override
    public void run() {
        deleteEquinoxTmpFiles();
    }

    /**
     * Delete equinox temp file(s).
     */
    void deleteEquinoxTmpFiles() {
        // Searches the process working directory ".", not the install directory.
        File[] vTmpFilesToBeDeleted = listFilesMatching(new File("."), FILE_NAME_REGEX);
        // listFiles returns null when the directory cannot be read; nothing is deleted then.
        if (vTmpFilesToBeDeleted == null) {
            return;
        }
        aLogger.debug(vTmpFilesToBeDeleted.length + " equinox temp file(s) will be deleted");
        for (File vCurrentFile : vTmpFilesToBeDeleted) {
            if (vCurrentFile.isDirectory()) {
                aLogger.debug(vCurrentFile.getName() + " is a directory and will not be deleted.");
            } else {
                if (vCurrentFile.delete()) {
                    aLogger.debug(vCurrentFile.getName() + " deleted");
                } else {
                    aLogger.debug("Temp file " + vCurrentFile.getName()
                            + " could not be deleted. Will try again next startup.");
                }
            }
        }
    }

    /**
     * Utility method to get files matching supplied search pattern
     * @param pDir
     *            the directory to search in
     * @param pRegex
     *            the regular expression file names must match
     * @return matching files, or null if the directory could not be listed
     */
    protected File[] listFilesMatching(File pDir, final String pRegex) {
        // The pattern is compiled again for every entry; the whole file name must match.
        return pDir.listFiles(pFile -> Pattern.compile(pRegex).matcher(pFile.getName()).matches());
    }

}

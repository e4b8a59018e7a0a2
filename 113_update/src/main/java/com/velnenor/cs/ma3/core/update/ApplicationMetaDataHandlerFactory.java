package com.velnenor.cs.ma3.core.update;

import com.velnenor.cs.ma3.update.ta.ApplicationMetaDataHandler;
import com.velnenor.cs.ma3.update.ta.TargetApplicationFileXmlHelper;

import java.io.File;

/**
 * This class is used to handle the complexity of loading a local meta-data file.
 * The local meta-data file is determined by the path configured through
 * {@link #setLocalMetaDataFilePath(String)}.
 *
 *
 */
public final class ApplicationMetaDataHandlerFactory {

    /**
     * Static and package-settable, so one path is shared by every caller in the process.
     */
    private static String aLocalMetaDataFilePath;

    private ApplicationMetaDataHandlerFactory() {
        // Not instantiable
    }

    /**
     * Creates a new {@code ApplicationMetaDataHandler} which uses the
     * configured local meta-data file.
     *
     * @return A new ApplicationMetaDataHandler instance.
     * @throws IllegalStateException if the local meta-data file path has not been configured.
     */
    public static ApplicationMetaDataHandler createDefaultHandler() {
        return createHandler(getMetaDataFile());
    }

    /**
     * @param aPath the full path to the current application meta data file.
     */
    static void setLocalMetaDataFilePath(String aPath) {
        aLocalMetaDataFilePath = aPath;
    }

    private static File getMetaDataFile() {
        // Until the path is set, createDefaultHandler fails with IllegalStateException instead of
        // reading a file of unknown location.
        if (aLocalMetaDataFilePath == null) {
            throw new IllegalStateException("Application update has to be configured before " +
                "looking up the local meta-data file.");
        }
        return new File(aLocalMetaDataFilePath);
    }

    /**
     * Creates a new {@code ApplicationMetaDataHandler} which uses the
     * local file provided.
     *
     * @param aMetaDataFile A file where to read the meta data from.
     *
     * @return A new ApplicationMetaDataHandler instance.
     */
    public static ApplicationMetaDataHandler createHandler(File aMetaDataFile) {
        return new TargetApplicationFileXmlHelper(aMetaDataFile);
    }

}

package com.velnenor.swup.filesystem;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;

/**
 * Gives the folders of the application on the local file system: the application data folder,
 * where logs, settings and local storage are written, and the temporary folder inside it. Both
 * folders are created, readable and writable for all users, when the helper is first used.
 */
public final class FileSystemHelper {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Name of the temporary folder inside the application data folder. */
    private static final String TEMP_FOLDER = "temp";

    /**
     * Created lazily under the class lock in getInstance, so the folders are set up only once.
     */
    private static FileSystemHelper aInstance;

    private final String aAppDataPath;

    private final String aTempPath;

    /**
     * Works out the folders and creates them.
     */
    private FileSystemHelper() {
        aAppDataPath = getApplicationDirectory();
        aTempPath = aAppDataPath + File.separator + TEMP_FOLDER;

        createDirectory(aAppDataPath);
        createDirectory(aTempPath);

        aLogger.info("Application Data Path: " + aAppDataPath);
        aLogger.info("Temporary Path: " + aTempPath);
    }

    /**
     * @return the only instance of this class.
     */
    public static synchronized FileSystemHelper getInstance() {
        if (aInstance == null) {
            aInstance = new FileSystemHelper();
        }
        return aInstance;
    }

    /**
     * @return the application data folder.
     */
    public String getAppDataPath() {
        return aAppDataPath;
    }

    /**
     * @return the temporary folder.
     */
    public String getTempPath() {
        return aTempPath;
    }

    /**
     * Uses the folder that holds the {@code osgi.configuration.area} location, or
     * {@code user.dir} if that property is not set (or the location has no parent).
     *
     * @return the application data folder.
     */
    private static String getApplicationDirectory() {
        String vConfigArea = System.getProperty("osgi.configuration.area");
        if (vConfigArea != null) {
            // The property is URL-style, e.g. "file:/opt/app/configuration/"; stripping the scheme
            // leaves a path whose parent, "/opt/app", is the application folder.
            File vConfigDir = new File(vConfigArea.replace("file:", ""));
            String vParent = vConfigDir.getParent();
            if (vParent != null) {
                return vParent;
            }
        }
        return System.getProperty("user.dir");
    }

    /**
     * Creates the folder if it does not exist and makes it readable and writable for all users.
     * A failure is only logged; the path is still used.
     *
     * @param pPath the path of the folder.
     */
    private static void createDirectory(String pPath) {
        File vDir = new File(pPath);
        if (!vDir.exists()) {
            aLogger.debug("Directory does not exist, creating: " + vDir.getAbsolutePath());
            if (!vDir.mkdirs()) {
                aLogger.error("Failed to create directory: " + vDir.getAbsolutePath());
                return;
            }
        }
        boolean vReadable = vDir.setReadable(true, false);
        boolean vWritable = vDir.setWritable(true, false);
        if (!(vReadable && vWritable)) {
            aLogger.debug("Could not set permissions on folder: " + vDir.getAbsolutePath());
        }
    }
}

package com.velnenor.swup.filesystem;

import com.velnenor.cs.uac.UACHelper;

/**
 * Gives the folders of the application on the local file system: the application data folder,
 * where logs, settings and local storage are written, and the temporary folder inside it. They are
 * the folders of {@link UACHelper}, which creates them, readable and writable for all users, when
 * it is first used.
 */
public final class FileSystemHelper {

    private static final FileSystemHelper INSTANCE = new FileSystemHelper();

    private FileSystemHelper() {
    }

    /**
     * @return the only instance
     */
    public static FileSystemHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @return the application data folder
     */
    public String getAppDataPath() {
        return UACHelper.getInstance().getAppDataPath();
    }

    /**
     * @return the temporary folder inside the application data folder
     */
    public String getTempPath() {
        return UACHelper.getInstance().getTempPath();
    }
}

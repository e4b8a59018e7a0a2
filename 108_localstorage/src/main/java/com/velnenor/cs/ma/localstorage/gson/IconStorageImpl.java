/*
 * Stores each icon as a file named "ICON_" plus its key inside the single directory given at
 * construction, and every operation first turns the key into that file through toFile. Reads
 * return null when the file is absent or unreadable. Writing with no bytes removes the file.
 * Failures are logged rather than thrown, except an IOException from saving.
 */
package com.velnenor.cs.ma.localstorage.gson;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.file.FileUtils;
import com.velnenor.cs.ma.localstorage.internal.LocalStorageErrorCodes;
import com.velnenor.cs.ma.localstorage.product.IconStorage;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

class IconStorageImpl implements IconStorage {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final File aIconDir;

    static final String ICON_FILE_NAME = "ICON_";

    IconStorageImpl(final File iconDir) {
        aIconDir = iconDir;
    }

    /**
     * Returns null, after logging an error, when the file is missing or reading it throws.
     */
    @Override
    public byte[] getIconData(final String iconKey) {
        byte[] iconData = null;
        final File iconFile = toFile(iconKey);
        if (iconFile.exists()) {
            try {
                iconData = FileUtils.getBytesFromFile(iconFile);
            } catch (final IOException e) {
                aLogger.error(LocalStorageErrorCodes.EC_B5_309, "Failed to read icon file '" + iconFile.getName()
                        + "': " + e.getMessage(), e);
            }
        } else {
            aLogger.error(LocalStorageErrorCodes.EC_B5_30A, "Attempted to read non-existing icon file '"
                    + iconFile.getName() + "'.");
        }
        return iconData;
    }

    /**
     * Unlike getIconData, a missing file returns null without logging.
     */
    @Override
    public URL getIconURL(final String iconKey) {
        URL url = null;
        final File iconFile = toFile(iconKey);
        if (iconFile.exists()) {
            try {
                url = iconFile.toURI().toURL();
            } catch (final MalformedURLException e) {
                aLogger.error(LocalStorageErrorCodes.EC_B5_30B,
                        "Failed to create URL for icon file '" + iconFile.getAbsolutePath() + "' :" + e.getMessage(), e);
            }
        }
        return url;
    }

    /**
     * For key "abc" the name is "ICON_abc"; the key is used exactly as given.
     */
    @Override
    public String toFileName(final String iconKey) {
        return ICON_FILE_NAME + iconKey;
    }

    File toFile(final String iconKey) {
        return new File(aIconDir, toFileName(iconKey));
    }

    /**
     * Non-empty bytes are written and the file name is returned. Null or empty bytes instead
     * delete any existing file and return null, and a failed delete is logged only at info level.
     * An IOException from the write reaches the caller.
     */
    @Override
    public String setIcon(final String iconKey, final byte[] iconBytes) throws IOException {
        final File iconFile = toFile(iconKey);
        if ((iconBytes != null) && (iconBytes.length > 0)) {
            FileUtils.saveBytesToFile(iconBytes, iconFile);
            return iconFile.getName();
        }
        if (iconFile.exists() && !iconFile.delete()) {
            aLogger.info("Failed to remove icon file: " + iconFile);
        }
        return null;
    }

    /**
     * Does nothing when the file is absent; a failed delete is logged as an error, not thrown.
     */
    @Override
    public void removeIcon(final String iconKey) {
        final File iconFile = toFile(iconKey);
        if (iconFile.exists() && !iconFile.delete()) {
            aLogger.error(LocalStorageErrorCodes.EC_B5_30C, "Failed to remove icon file '" + iconFile + "'.");
        }
    }

    @Override
    public File getLocalStoragePath() {
        return aIconDir;
    }

}

package com.velnenor.cs.ma.fc.localdb;

import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Icon file input and output.
 *
 */
class IconFileIO {

    private final File aIconDir;
    private final IconFileNameFilter aIconFileNameFilter;

    /**
     * Icon file input and ouput
     *
     * @param aIconDir
     *            The directory containing the Icon files.
     */
    IconFileIO(File aIconDir) {
        this.aIconDir = aIconDir;
        aIconFileNameFilter = new IconFileNameFilter();
    }

    /**
     * Delete icons with the given icon file name.
     *
     * @param aIconFileName
     *            The icon name
     * @return true if the icon was deleted or did not exist.
     */
    boolean deleteIcon(String aIconFileName) {

        File iconFile = new File(aIconDir, aIconFileName);
        boolean wasDeleted = true;
        if (iconFile.exists()) {
            wasDeleted = iconFile.delete();
        }
        return wasDeleted;
    }

    /**
     * Gets all icon file names
     *
     * @return list of icon file names.
     */
    List<String> getAllIconFileNames() {
        String[] icons = aIconDir.list(aIconFileNameFilter);
        // File.list returns null if the directory is missing or unreadable; that case
        // yields an empty list.
        if (icons == null) {
            icons = new String[0];
        }
        return Arrays.asList(icons);
    }

    /**
     * Write icon byte array to disk using the input file name.
     *
     * @param aIconFileName
     *            The icon file name (incl .extension).
     * @param aIconBytes
     *            The icon bytes (maybe zipped).
     * @throws IOException
     *             if accessing the file system fails.
     */
    void writeIconBytes(String aIconFileName, byte[] aIconBytes) throws IOException {

        File iconFile = new File(aIconDir, aIconFileName);
        if (iconFile.exists()) {
            // The delete result is ignored; the output stream truncates an existing file anyway.
            iconFile.delete();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(iconFile);
            outputStream.write(aIconBytes);
        } finally {
            StreamUtils.closeOutputStream(outputStream);
        }
    }

    /**
     * Reads a ICON file from disk and returns it as a byte array
     *
     * @param aIconFileName
     *            - The icon file name (incl .extension).
     * @return a byte array representing the ICON file or null if the file does not exist.
     * @throws IOException
     *             - if accessing the file system fails.
     */
    byte[] readIconBytes(String aIconFileName) throws IOException {

        byte[] iconAsBytearray = null;
        File iconFile = new File(aIconDir, aIconFileName);
        if (iconFile.exists()) {
            // The cast limits icons to files under 2 GB; the buffer is sized to the length at this
            // moment, so the file must not change while it is read.
            iconAsBytearray = new byte[(int) iconFile.length()];
            FileInputStream inputStream = new FileInputStream(iconFile);
            try {
                StreamUtils.transferFully(inputStream, iconAsBytearray);
            } finally {
                StreamUtils.closeQuietly(inputStream);
            }
        }
        return iconAsBytearray;
    }

    /**
     * Reads a Icon from disk and returns it as a icon file
     *
     * @param aIconFileName
     *            The icon to read.
     * @return a icon file or null if it not exist.
     */
    File getIconFile(String aIconFileName) {

        File iconFile = new File(aIconDir, aIconFileName);
        if (iconFile.exists()) {
            return iconFile;
        }
        return null;
    }

    /**
     * A file name filter that finds icon files.
     *
     */
    static class IconFileNameFilter implements FilenameFilter {
        @Override
        public boolean accept(File aDir, String aName) {
            // Only names with the ICON_ prefix count as icons, so other files in the same folder
            // are left out of listings.
            return aName.startsWith("ICON_");
        }
    }
}

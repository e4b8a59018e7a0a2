package com.velnenor.cs.generic.security;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads raw key bytes from a file path, falling back to a classpath resource when no file exists
 * at that path.
 */
public class KeyGetter {

    /** Logger. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Algorithm used to generate the key. */
    protected String aAlgorithm;
    /** The file where the key can be found. */
    protected File aKeyFile;

    /**
     * Constructor.
     * @param pKeyFile path to the key file
     * @param pAlgorithm the algorithm used to generate the key file
     */
    public KeyGetter(File pKeyFile, String pAlgorithm) {
        aKeyFile = pKeyFile;
        aAlgorithm = pAlgorithm;
    }

    /**
     * @return byte[] the key in encoded format
     * @throws FileNotFoundException when key file does not exist or is a directory
     */
    protected byte[] getEncodedKey() throws FileNotFoundException {

        byte[] encodedKey;
        InputStream is = getInputStream();
        try {
            // The stream is read to its end, since available() and a single read() may both fall
            // short of the full key size.
            encodedKey = is.readAllBytes();
        } catch (IOException ex) {
            throw new RuntimeException(
                    "Faild to read from InputStream from key file " + aKeyFile.getAbsolutePath(),
                    ex);
        }
        // Reached only on success; if the read throws, the stream is not closed here.
        closeInputStream(is);
        return encodedKey;
    }

    private InputStream getInputStream() throws FileNotFoundException {
        InputStream is = null;

        // A missing file is looked up as a classpath resource using the same relative path, so a
        // key bundled in a jar still resolves.
        if (!aKeyFile.exists()) {
            String path = aKeyFile.getPath();
            // A blank path skips the resource lookup and falls through to FileNotFoundException.
            if (path.trim().length() > 0) {
                is = getClass().getClassLoader().getResourceAsStream(path);
            }
        } else {
            is = new FileInputStream(aKeyFile.getAbsoluteFile());
        }

        // Covers a classpath miss or a blank path.
        if (is == null) {
            throw new FileNotFoundException(
                    aKeyFile.getAbsolutePath() + " could not be found or is a directory.");
        }
        return is;
    }

    /**
     * Get the name of key file.
     * @return file name (String)
     */
    public String getName() {
        return aKeyFile.getName();
    }

    /**
     * Close stream.
     * @param pInputStream stream to close
     */
    private static void closeInputStream(InputStream pInputStream) {

        // Null is tolerated so callers need no guard.
        if (pInputStream == null) {
            return;
        }
        try {
            pInputStream.close();
        } catch (IOException ex) {
            // A close failure is only logged, because the key bytes have already been read.
            aLogger.debug("Failed to close input stream");
            aLogger.trace(ex);
        }
    }
}

package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;
import java.net.URL;

/**
 * A part of the content of a file, to download from a URL.
 */
public class DataFilePart implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Where the part is downloaded from. */
    private final URL aUrlToFileContent;

    /** The length of the part, in bytes. */
    private final long aContentLength;

    /** The checksum of the part. */
    private final long aChecksumValue;

    /**
     * Creates a file part.
     *
     * @param pUrlToFileContent where the part is downloaded from
     * @param pContentLength the length of the part, in bytes
     * @param pChecksumValue the checksum of the part
     */
    public DataFilePart(URL pUrlToFileContent, long pContentLength, long pChecksumValue) {
        aUrlToFileContent = pUrlToFileContent;
        aContentLength = pContentLength;
        aChecksumValue = pChecksumValue;
    }

    /**
     * @return where the part is downloaded from
     */
    public URL getUrlToFileContent() {
        return aUrlToFileContent;
    }

    /**
     * @return the length of the part, in bytes
     */
    public long getContentLength() {
        return aContentLength;
    }

    /**
     * @return the checksum of the part
     */
    public long getChecksumValue() {
        return aChecksumValue;
    }
}

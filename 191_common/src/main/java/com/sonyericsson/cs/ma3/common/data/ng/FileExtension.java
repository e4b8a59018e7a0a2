package com.sonyericsson.cs.ma3.common.data.ng;

import java.io.Serializable;

/**
 * The file extension of a resource, e.g. "xml" or "xml.gz", without the leading dot.
 */
public class FileExtension implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The extension, without the leading dot. */
    private final String aExtension;

    /**
     * Creates a file extension.
     *
     * @param pExtension the extension, without the leading dot
     * @throws IllegalArgumentException if the extension is <code>null</code> or empty
     */
    public FileExtension(String pExtension) {
        if (pExtension == null || pExtension.length() == 0) {
            throw new IllegalArgumentException("Extension must not be empty");
        }
        aExtension = pExtension;
    }

    /**
     * @return the extension, without the leading dot
     */
    public String getExtension() {
        return aExtension;
    }

    @Override
    public String toString() {
        return aExtension;
    }
}

package com.sonyericsson.cs.ma3.common.data.ng;

import java.io.Serializable;

/**
 * A part of a file distributed in the generated storage: its length and checksum.
 */
public class DistributedFilePartInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The length of the part, in bytes. */
    private final long aLength;

    /** The checksum of the part. */
    private final long aChecksum;

    /**
     * Creates the information of a part.
     *
     * @param pLength the length of the part, in bytes
     * @param pChecksum the checksum of the part
     */
    public DistributedFilePartInfo(long pLength, long pChecksum) {
        aLength = pLength;
        aChecksum = pChecksum;
    }

    /**
     * @return the length of the part, in bytes
     */
    public long getLength() {
        return aLength;
    }

    /**
     * @return the checksum of the part
     */
    public long getChecksum() {
        return aChecksum;
    }
}

package com.sonyericsson.cs.ma3.common.data.ng;

import java.io.Serializable;
import java.util.List;

/**
 * A file (content) distributed in the generated storage, split into parts of a chunk size.
 */
public class DistributedFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server id of the content of the file. */
    private final long aFileContentInfoId;

    /** The length of the file, in bytes. */
    private final long aLength;

    /** The checksum of the file. */
    private final long aChecksum;

    /** The size of the parts, in bytes. */
    private final long aChunkSize;

    /** The parts, in order. */
    private final List<DistributedFilePartInfo> aFileParts;

    /**
     * Creates the information of a file.
     *
     * @param pFileContentInfoId the server id of the content of the file
     * @param pLength the length of the file, in bytes
     * @param pChecksum the checksum of the file
     * @param pChunkSize the size of the parts, in bytes
     * @param pFileParts the parts, in order
     */
    public DistributedFileInfo(long pFileContentInfoId, long pLength, long pChecksum,
            long pChunkSize, List<DistributedFilePartInfo> pFileParts) {
        aFileContentInfoId = pFileContentInfoId;
        aLength = pLength;
        aChecksum = pChecksum;
        aChunkSize = pChunkSize;
        aFileParts = pFileParts;
    }

    public long getFileContentInfoId() {
        return aFileContentInfoId;
    }

    public long getLength() {
        return aLength;
    }

    public long getChecksum() {
        return aChecksum;
    }

    public long getChunkSize() {
        return aChunkSize;
    }

    public List<DistributedFilePartInfo> getFileParts() {
        return aFileParts;
    }
}

package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFilePart;

import java.util.List;

/**
 * Response to a {@link GetFileContent2Request}: the total size and checksum of the file content
 * and its parts, each with the URL it is downloaded from, in the order they are put together.
 */
public class GetFileContent2Response extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The total size of the file content. */
    private final long aContentLength;

    /** The checksum of the whole file content. */
    private final long aChecksumValue;

    /** The file parts ({@link DataFilePart}), in order. */
    private final List<DataFilePart> aFileParts;

    /**
     * Creates the response.
     *
     * @param pContentLength the total size of the file content
     * @param pChecksumValue the checksum of the whole file content
     * @param pFileParts the file parts, in order
     */
    public GetFileContent2Response(long pContentLength, long pChecksumValue,
            List<DataFilePart> pFileParts) {
        aContentLength = pContentLength;
        aChecksumValue = pChecksumValue;
        aFileParts = pFileParts;
    }

    /**
     * Gets the total size of the file content.
     *
     * @return the content length
     */
    public long getContentLength() {
        return aContentLength;
    }

    /**
     * Gets the checksum of the whole file content.
     *
     * @return the checksum
     */
    public long getChecksumValue() {
        return aChecksumValue;
    }

    /**
     * Gets the file parts, in order. The list holds {@link DataFilePart} objects.
     *
     * @return the file parts
     */
    @SuppressWarnings("rawtypes")
    public List getFileParts() {
        return aFileParts;
    }
}

package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetFileContent2Request;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetFileContent2Response;
import com.sonyericsson.cs.ma3.common.data.serviceclient.BlobIdTranslator;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFilePart;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynchSecure;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.FilePartInfo;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GetFileContent2Call extends ServerCall_ServiceClient {

    private final GetFileContent2Request aFileContentRequest;
    private final long aFileVersionId;
    private final long aFileLastUpdated;
    private final long aFileVersionLastUpdated;
    private final String aBlobId;

    private DownloadableFileInfo aDownloadInfo;

    /**
     * GetFileContent2Call constructor.
     *
     * @param fileSynchSecure the version, time stamps and secure pass of the file to download.
     */
    public GetFileContent2Call(final DataFileSynchSecure fileSynchSecure) {
        aFileVersionId = fileSynchSecure.aFileVersionId;
        aFileLastUpdated = fileSynchSecure.aFileLastUpdated;
        aFileVersionLastUpdated = fileSynchSecure.aFileVersionLastUpdated;
        aFileContentRequest = new GetFileContent2Request(aFileVersionId, aFileLastUpdated,
                aFileVersionLastUpdated, fileSynchSecure.aSecurePass);
        // Computed here from the full sync data, because the response alone does not carry it.
        aBlobId = BlobIdTranslator.buildBlobIdentifier(fileSynchSecure);
    }

    public ClientRequest getRequest() {
        return aFileContentRequest;
    }

    public long getFileVersionId() {
        return aFileVersionId;
    }

    /**
     * Create a new FilePartInfo from a DataFilePart instance.
     *
     * @param filePart the data file part object to be converted into FilePartInfo.
     * @return the new FilePartInfo object.
     */
    static FilePartInfo toFilePartInfo(final DataFilePart filePart) {
        URL partUrl = filePart.getUrlToFileContent();
        long length = filePart.getContentLength();
        long checksum = filePart.getChecksumValue();
        return new FilePartInfo(partUrl, length, checksum);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String handleResponse(final ServerResponse response) {
        if (response instanceof GetFileContent2Response) {
            handleGetFileContent2Response((GetFileContent2Response) response);
            return null;
        }
        return handleWrongResponse(response);
    }

    /**
     * Extract the relevant DownloadableFileInfo data from the GetFileContent2Response.
     *
     * @param response the donwload url and checksum data.
     */
    void handleGetFileContent2Response(final GetFileContent2Response response) {
        long fullChecksum = response.getChecksumValue();
        List<FilePartInfo> fileParts = new ArrayList<FilePartInfo>();

        // The double cast gets round the raw list type of getFileParts. A part of another type
        // fails with ClassCastException on assignment to filePart.
        for (DataFilePart filePart : (List<DataFilePart>) response.getFileParts()) {
            // Parts are added in response order; the order is kept so the full file can be put
            // back together.
            FilePartInfo newPart = toFilePartInfo(filePart);
            fileParts.add(newPart);
        }
        // A new response replaces any earlier download info, so parts from two responses are never
        // mixed.
        aDownloadInfo = new DownloadableFileInfo.DownloadableFileInfoBuilder(aBlobId, fileParts,
                DownloadableFileInfo.ChecksumType.CHECKSUM_TYPE_ADLER32).adler(fullChecksum).build();
    }

    /**
     * Returns the DownloadableFileInfo object constructed from the GetFileContent2Response object
     * received from the server.
     *
     * @return DownloadableFileInfo; response data.
     */
    public DownloadableFileInfo getDownloadInfo() {
        // Null until a matching response has been handled; unlike the other getters, this one does
        // not check the result first.
        return aDownloadInfo;
    }
}

/*
 * Models a file-download server call. The constructor turns each secure file descriptor into a key
 * that keeps only its file version id and secure pass. Those keys are sent either in one
 * GetFileRequest or as one request per key. A matching GetFileResponse fills the result array,
 * which getFiles returns after the inherited result check.
 */
package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetFileRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetFileResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFile;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynchSecure;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataGetFileKey;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

public class GetFileCall extends ServerCall_ServiceClient {

    /** The file keys for the files to download. */
    private final DataGetFileKey[] aFileKeys;

    /** The resulting files. */
    private DataFile[] aDataFiles;

    /**
     * Create a new GetFileCall.
     *
     * @param fileKeys the file keys for the files to download.
     */
    public GetFileCall(final DataFileSynchSecure[] fileKeys) {
        aFileKeys = createFileKeys(fileKeys);
    }

    private static DataGetFileKey[] createFileKeys(final DataFileSynchSecure[] fileKeys) {
        // The key array has the same length and order as the input, so key i always comes from
        // descriptor i. An empty input gives an empty key array, and the descriptors' time stamps
        // are not carried over.
        DataGetFileKey[] result = new DataGetFileKey[fileKeys.length];
        for (int i=0; i<result.length; i++) {
            DataFileSynchSecure fileKey = fileKeys[i];
            result[i] = new DataGetFileKey(fileKey.aFileVersionId, fileKey.aSecurePass);
        }
        return result;
    }

    public ClientRequest getRequest() {
        return new GetFileRequest(aFileKeys);
    }

    /**
     * Splits the batch into single-key requests in key order. For example, three keys give three
     * GetFileRequest objects, each holding a one-element key array.
     */
    public ClientRequest[] getRequests() {
        GetFileRequest[] result = new GetFileRequest[aFileKeys.length];
        for (int i=0; i<result.length; i++) {
            DataGetFileKey fileKey = aFileKeys[i];
            result[i] = new GetFileRequest(new DataGetFileKey[] { fileKey });
        }
        return result;
    }

    @Override
    public String handleResponse(final ServerResponse response) {
        // Only a GetFileResponse sets aDataFiles and returns null. Any other response type goes to
        // the inherited handleWrongResponse, and its string is returned unchanged.
        if (response instanceof GetFileResponse) {
            GetFileResponse fileResponse = (GetFileResponse) response;
            aDataFiles = fileResponse.getDataFile();
            return null;
        }
        return handleWrongResponse(response);
    }

    /**
     * Get the resulting files.
     *
     * @return the resulting files.
     * @throws Ma3ServerException if the request did not succeed.
     */
    public DataFile[] getFiles() throws Ma3ServerException {
        // aDataFiles stays null until a GetFileResponse has been handled, and the inherited check
        // runs before it is handed out.
        verifyCorrectResult();
        return aDataFiles;
    }

    public DataGetFileKey[] getFileKeys() {
        return aFileKeys;
    }


}

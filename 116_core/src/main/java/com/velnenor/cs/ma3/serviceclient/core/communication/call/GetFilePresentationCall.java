package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetFilePresentationForTESSRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetFilePresentationResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFilePresentation;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptDomainSecure;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;

import java.util.Hashtable;

/**
 * This call will collect a info in order to present a file in a good way for a user.
 */
public class GetFilePresentationCall extends ServerCall_ServiceClient {

    private final DataScriptDomainSecure[] aScriptDomainSecures;
    private Hashtable<DataScriptDomainSecure, DataFilePresentation[]> aFilePresentationsTable;

    /**
     * Instantiates a new Get File Presentation Call
     *
     * @param aScriptDomainSecures
     *            Specification of Script, Domain and Security for the Data to be fetched.
     */
    public GetFilePresentationCall(DataScriptDomainSecure[] aScriptDomainSecures) {
        // Keeps the array used for the request, since its order is needed later to match each key
        // with the response rows.
        this.aScriptDomainSecures = aScriptDomainSecures;
    }

    @Override
    public ClientRequest getRequest() {
        return new GetFilePresentationForTESSRequest(aScriptDomainSecures);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof GetFilePresentationResponse) {
            final GetFilePresentationResponse responsen = (GetFilePresentationResponse)response;

            final DataFilePresentation[][] filePresentations = responsen.getFilePresentations();
            // Each successful response replaces the table.
            aFilePresentationsTable = new Hashtable<DataScriptDomainSecure, DataFilePresentation[]>();
            // Row i of the response is taken to belong to the i-th requested domain; if the
            // response has more rows than were requested, this throws
            // ArrayIndexOutOfBoundsException. Hashtable also rejects null keys and values.
            for (int i = 0; i < filePresentations.length; i++) {
                aFilePresentationsTable.put(aScriptDomainSecures[i], filePresentations[i]);
            }
            return null;
        }
        return handleWrongResponse(response);
    }

    /**
     * Returns the file presentations for each requested script domain.
     *
     * @return the file presentations keyed by script domain
     * @throws Ma3ServerException
     *             if an exception occurred at the backend.
     */
    public Hashtable<DataScriptDomainSecure, DataFilePresentation[]> getFilePresentationsTable()
            throws Ma3ServerException {
        // Throws if the call failed, so the table is returned only after a successful result.
        verifyCorrectResult();
        return aFilePresentationsTable;
    }
}

/*
 * Wraps a main script list query. The constructor stores the system id, service id, identifiers
 * and search criteria, and getRequest builds a new GetMainScriptListRequest from them on each
 * call. A GetMainScriptListResponse sets the script list that getScriptList returns.
 */
package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetMainScriptListRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetMainScriptListResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataMainScriptSearchCriteria;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptListInfo;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

public class GetMainScriptListCall extends ServerCall_ServiceClient {

    /**
     * One logger is shared by all instances of this call.
     */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final long aSystemId;
    private final long aServiceId;
    private final DataIdentifier[] aIdentfiers;
    private final DataMainScriptSearchCriteria aSearchCriteria;
    private DataScriptListInfo[] aScriptList;


    public GetMainScriptListCall(final long systemId, final long serviceId,
            final DataIdentifier[] identfiers,
            final DataMainScriptSearchCriteria searchCriteria) {
        aSystemId = systemId;
        aServiceId = serviceId;
        // The identifier array is kept by reference, not copied, so later changes made by the
        // caller show up in requests built afterwards.
        aIdentfiers = identfiers;
        aSearchCriteria = searchCriteria;
    }


    public ClientRequest getRequest() {
        GetMainScriptListRequest request = new GetMainScriptListRequest(aSystemId, aServiceId,
                aIdentfiers, aSearchCriteria);
        return request;
    }

    @Override
    public String handleResponse(final ServerResponse response) {
        if (response instanceof GetMainScriptListResponse) {
            GetMainScriptListResponse typedReponse = (GetMainScriptListResponse) response;
            aScriptList = typedReponse.getMainScriptList();
            // Logs the number of hits, read from the length of the received array.
            aLogger.debug("Received GetMainScriptListResponse from server with "
                    + aScriptList.length + " hits.");
            return null;
        }
        return handleWrongResponse(response);
    }


    /**
     * Unlike the file and icon calls, this getter runs no result check. It returns null until a
     * GetMainScriptListResponse has been handled.
     */
    public DataScriptListInfo[] getScriptList() {
        return aScriptList;
    }

}

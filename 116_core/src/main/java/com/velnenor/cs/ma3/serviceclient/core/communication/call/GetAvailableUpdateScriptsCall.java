/*
 * Asks the server for update scripts matching a set of data identifiers. The constructor copies
 * the identifier array into a list and builds the request once, so getRequest hands out the same
 * request object on every call. handleResponse then stores the script list from a
 * GetAvailableUpdateScriptsResponse, and getUpdateScriptList reads it back.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetAvailableUpdateScriptsRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetAvailableUpdateScriptsResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataUpdateScript;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Instantiate the GetAvailableUpdateScript call used in Service Client.
 */
public class GetAvailableUpdateScriptsCall extends ServerCall_ServiceClient {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final ClientRequest aGetAvailableUpdateScripsReq;
    private List<DataUpdateScript> aUpdateScriptList;

   /**
    * Instantiates a new call to get available Update Scripts.
    *
    * @param aDataIdentifierList
    *            the data identifier list to query updates for.
    */
    public GetAvailableUpdateScriptsCall(DataIdentifier[] aDataIdentifierList) {

        // Iterating a null array here throws NullPointerException, so callers must pass an array.
        // An empty array gives an empty identifier list.
        List<DataIdentifier> dataIdentifiers = new LinkedList<DataIdentifier>();

        for (DataIdentifier vDataIdentifier : aDataIdentifierList) {
            dataIdentifiers.add(vDataIdentifier);
        }

        // Built once here rather than in getRequest, so later changes to the caller's array have
        // no effect on what is sent.
        aGetAvailableUpdateScripsReq = new GetAvailableUpdateScriptsRequest(0L, 0L, dataIdentifiers);
    }

    @Override
    public ClientRequest getRequest() {
        return aGetAvailableUpdateScripsReq;
    }

    /**
     * Gets the update script list.
     *
     * @return the update script list which is empty unless handleResponse() has
     *         succeeded
     */
    public List<DataUpdateScript> getUpdateScriptList() {
        if (aUpdateScriptList != null) {
            return aUpdateScriptList;
        } else {
            // Returns a new empty list each time no list is stored, either before handleResponse
            // or when the response held null. Items added to it are not kept.
            return new ArrayList<DataUpdateScript>();
        }
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof GetAvailableUpdateScriptsResponse) {
            aLogger.debug("Received GetAvailableUpdateScriptsResponse from server.");
            final GetAvailableUpdateScriptsResponse updateScriptsResponse = (GetAvailableUpdateScriptsResponse)response;
            aUpdateScriptList = updateScriptsResponse.getDataUpdateScript();
            return null;
        }

        return handleWrongResponse(response);
    }
}

package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataServerUpdateSearchCriteria;

/**
 * Asks for the main scripts of the user that match a search criteria.
 */
public class GetMainScriptListForUserRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The system id. */
    private final long aSystemId;

    /** The service id. */
    private final long aServiceId;

    /** The search criteria. */
    private final DataServerUpdateSearchCriteria aSearchCriteria;

    /**
     * Creates the request.
     *
     * @param pSystemId the system id
     * @param pServiceId the service id
     * @param pSearchCriteria the search criteria
     */
    public GetMainScriptListForUserRequest(long pSystemId, long pServiceId, DataServerUpdateSearchCriteria pSearchCriteria) {
        aSystemId = pSystemId;
        aServiceId = pServiceId;
        aSearchCriteria = pSearchCriteria;
    }

    /**
     * Gets the system id.
     *
     * @return the system id
     */
    public long getSystemId() {
        return aSystemId;
    }

    /**
     * Gets the service id.
     *
     * @return the service id
     */
    public long getServiceId() {
        return aServiceId;
    }

    /**
     * Gets the search criteria.
     *
     * @return the search criteria
     */
    public DataServerUpdateSearchCriteria getSearchCriteria() {
        return aSearchCriteria;
    }
}

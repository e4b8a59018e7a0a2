package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataMainScriptSearchCriteria;

/**
 * Asks for the main scripts matching a set of identifiers.
 */
public class GetMainScriptListRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The system id. */
    private final long aSystemId;

    /** The service id. */
    private final long aServiceId;

    /** The identifiers of the device. */
    private final DataIdentifier[] aIdentifiers;

    /** The search criteria, may be <code>null</code>. */
    private final DataMainScriptSearchCriteria aSearchCriteria;

    /**
     * Creates the request.
     *
     * @param pSystemId the system id
     * @param pServiceId the service id
     * @param pIdentifiers the identifiers of the device
     * @param pSearchCriteria the search criteria, may be <code>null</code>
     */
    public GetMainScriptListRequest(long pSystemId, long pServiceId, DataIdentifier[] pIdentifiers, DataMainScriptSearchCriteria pSearchCriteria) {
        aSystemId = pSystemId;
        aServiceId = pServiceId;
        aIdentifiers = pIdentifiers;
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
     * Gets the identifiers of the device.
     *
     * @return the identifiers of the device
     */
    public DataIdentifier[] getIdentifiers() {
        return aIdentifiers;
    }

    /**
     * Gets the search criteria, may be <code>null</code>.
     *
     * @return the search criteria, may be <code>null</code>
     */
    public DataMainScriptSearchCriteria getSearchCriteria() {
        return aSearchCriteria;
    }
}

package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;

import java.util.List;

/**
 * Asks for the update scripts available for a set of identifiers.
 */
public class GetAvailableUpdateScriptsRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The system id. */
    private final long aSystemId;

    /** The service id. */
    private final long aServiceId;

    /** The identifiers of the device. */
    private final List<DataIdentifier> aIdentifiers;

    /**
     * Creates the request.
     *
     * @param pSystemId the system id
     * @param pServiceId the service id
     * @param pIdentifiers the identifiers of the device
     */
    public GetAvailableUpdateScriptsRequest(long pSystemId, long pServiceId, List<DataIdentifier> pIdentifiers) {
        aSystemId = pSystemId;
        aServiceId = pServiceId;
        aIdentifiers = pIdentifiers;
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
    public List<DataIdentifier> getIdentifiers() {
        return aIdentifiers;
    }
}

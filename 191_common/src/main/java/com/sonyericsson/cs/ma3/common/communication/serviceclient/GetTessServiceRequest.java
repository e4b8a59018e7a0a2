package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * Asks for the service composition of a TESS script.
 */
public class GetTessServiceRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The service (script) id. */
    private final long aServiceId;

    /** The domain id. */
    private final long aDomainId;

    /** The secure pass of the script. */
    private final long aSecurePass;

    /**
     * Creates the request.
     *
     * @param pServiceId the service (script) id
     * @param pDomainId the domain id
     * @param pSecurePass the secure pass of the script
     */
    public GetTessServiceRequest(long pServiceId, long pDomainId, long pSecurePass) {
        aServiceId = pServiceId;
        aDomainId = pDomainId;
        aSecurePass = pSecurePass;
    }

    /**
     * Gets the service (script) id.
     *
     * @return the service (script) id
     */
    public long getServiceId() {
        return aServiceId;
    }

    /**
     * Gets the domain id.
     *
     * @return the domain id
     */
    public long getDomainId() {
        return aDomainId;
    }

    /**
     * Gets the secure pass of the script.
     *
     * @return the secure pass of the script
     */
    public long getSecurePass() {
        return aSecurePass;
    }
}

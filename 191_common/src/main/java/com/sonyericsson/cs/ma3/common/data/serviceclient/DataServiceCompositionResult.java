package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * The answer to a request for a service: the service, and if the user has access to it.
 */
public class DataServiceCompositionResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The service. */
    private final DataServiceComposition aService;

    /** If the user has access to the service. */
    private final boolean aServiceAccessible;

    /**
     * Creates the result.
     *
     * @param pService the service
     * @param pServiceAccessible if the user has access to the service
     */
    public DataServiceCompositionResult(DataServiceComposition pService, boolean pServiceAccessible) {
        aService = pService;
        aServiceAccessible = pServiceAccessible;
    }

    /**
     * @return the service
     */
    public DataServiceComposition getService() {
        return aService;
    }

    /**
     * @return if the user has access to the service
     */
    public boolean isServiceAccessible() {
        return aServiceAccessible;
    }
}

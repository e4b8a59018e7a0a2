package com.sonyericsson.cs.ma3.common.data.ng;

import java.io.Serializable;

/**
 * A search for services in the generated storage, holding its result.
 */
public class ServiceSearch implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The result of the search. */
    private final ServiceSearchResult aServiceSearchResult;

    /**
     * Creates a search.
     *
     * @param pServiceSearchResult the result of the search
     */
    public ServiceSearch(ServiceSearchResult pServiceSearchResult) {
        aServiceSearchResult = pServiceSearchResult;
    }

    /**
     * @return the result of the search
     */
    public ServiceSearchResult getServiceSearchResult() {
        return aServiceSearchResult;
    }
}

package com.sonyericsson.cs.ma3.common.data.ng;

import java.io.Serializable;
import java.util.List;

/**
 * The result of a search for services in the generated storage: its entries, best first.
 */
public class ServiceSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The entries, best first. */
    private final List<ServiceSearchResultEntry> aServiceSearchResultEntryList;

    /**
     * Creates a result.
     *
     * @param pServiceSearchResultEntryList the entries, best first
     */
    public ServiceSearchResult(List<ServiceSearchResultEntry> pServiceSearchResultEntryList) {
        aServiceSearchResultEntryList = pServiceSearchResultEntryList;
    }

    /**
     * @return the entries, best first
     */
    public List<ServiceSearchResultEntry> getServiceSearchResultEntryList() {
        return aServiceSearchResultEntryList;
    }
}

package com.sonyericsson.cs.ma3.common.data.ng;

import java.util.List;

/**
 * The searches for services of a resource path (e.g. a TAC8 and CDA) in the generated storage,
 * oldest first.
 */
public class ServiceSearchHistory implements Binarifiable {

    private static final long serialVersionUID = 1L;

    /** The searches, oldest first. */
    private final List<ServiceSearch> aServiceSearches;

    /**
     * Creates the history.
     *
     * @param pServiceSearches the searches, oldest first
     */
    public ServiceSearchHistory(List<ServiceSearch> pServiceSearches) {
        aServiceSearches = pServiceSearches;
    }

    /**
     * Gets the latest search.
     *
     * @return the latest search, <code>null</code> if there is none
     */
    public ServiceSearch getLatest() {
        if (aServiceSearches == null || aServiceSearches.isEmpty()) {
            return null;
        }
        return aServiceSearches.get(aServiceSearches.size() - 1);
    }
}

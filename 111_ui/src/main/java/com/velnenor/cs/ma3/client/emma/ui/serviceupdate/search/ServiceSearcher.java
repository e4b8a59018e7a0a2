package com.velnenor.cs.ma3.client.emma.ui.serviceupdate.search;

import com.velnenor.cs.ma.fc.core.service.ServiceSearchQuery;

/**
 * Simple interface that handles service search.
 * @see SearchAndFilterUI
 */
public interface ServiceSearcher {

    /**
     * Perform a search using the given query.
     * @param pQuery executed query
     */
    void doSearch(final ServiceSearchQuery pQuery);

}

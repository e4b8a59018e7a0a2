package com.velnenor.cs.ma.fc.domain.service.match;

import com.velnenor.cs.ma.domain.identifier.Identifier;

import java.util.Collection;

/**
 * Interface for checking if a service is applicable for a device.
 * 
 */
public interface ServiceProductMatcher {

    /**
     * Check if the client identifiers match to the service matcher.
     * 
     * @param pClientIdentifiers list of client identifiers
     * @return true if the client matches to the service matcher
     */
    boolean isMatching(Collection<Identifier> pClientIdentifiers);

    /**
     * Returns a human readable description of this matcher.
     * 
     * @return the description of this matcher.
     */
    String getDescription();
}

package com.velnenor.cs.ma.fc.core.adapter.service;

import com.velnenor.cs.ma.domain.service.Service;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.core.service.ServiceProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache that caches ServiceProperties.
 * Contents in this cache are assumed to be valid as long as the service they are associated with
 * have the same last modified date.
 *
 */
class ServicePropertiesCache {

    /**
     * Plain mutable holder. aLastAccessed is written but never read by this class.
     */
    private static class CacheEntry {
        /** The service properties cached */
        public ServiceProperties aServiceProperties;
        /** Date when this entry was last accessed */
        public Date aLastAccessed;
        /** Date when the service was last modified */
        public Date aServiceLastModified;
    }

    /** Maps a service id to the cache entry containing the associated service properties */
    private Map<ServiceId, CacheEntry> aServiceIdToCacheEntryMap = new HashMap<ServiceId, CacheEntry>();

    /** Maximum number of entries in the cache */
    private int aMaxNumberOfEntries;

    /** List of id's accessed from cache. Order is most recently accessed last */
    private List<ServiceId> aAccessedCacheEntries;

    /**
     * Create cache with standard max size=200
     */
    ServicePropertiesCache() {
        // 200 is the default maximum number of entries.
        this(200);
    }

    /**
     * Create cache
     */
    ServicePropertiesCache(final int aMaxNumberOfEntries) {
        this.aMaxNumberOfEntries = aMaxNumberOfEntries;
        aAccessedCacheEntries = new ArrayList<ServiceId>();
    }

    /**
     * Clear the cache
     */
    void clear() {
        // Only the map is cleared. The access list keeps stale ids, which still count toward the
        // size limit until they are evicted.
        aServiceIdToCacheEntryMap.clear();
    }

    /**
     * Gets the cached service properties.
     * If this service properties are cached for <code>aService</code>, then they
     * will be returned. Otherwise null is returned. No attempt is made to
     * store the value if it's not contained in the cache.
     * @param aService The service to get the properties for
     * @return Cached service properties for the service or null if not cached
     */
    ServiceProperties get(final Service aService) {
        ServiceId serviceId = aService.getId();
        // Check if we have cached the service properties
        CacheEntry entry = aServiceIdToCacheEntryMap.get(serviceId);

        // If there is an entry, test if it's still valid
        if (entry != null) {
            // Validity depends only on an equal modified date; a null cached date would throw
            // here.
            if (entry.aServiceLastModified.equals(aService.getModifiedDate())) {
                // Cached value still valid
                entry.aLastAccessed = new Date();

                // Move to end of list to keep the most recently accessed entries last
                aAccessedCacheEntries.remove(serviceId);
                // A stale entry removed in the else branch keeps its id in the access list.
                aAccessedCacheEntries.add(serviceId);

                return entry.aServiceProperties;
            } else {
                // Modification date does not match; remove entry and return null
                aServiceIdToCacheEntryMap.remove(serviceId);
            }
        }
        return null;
    }

    /**
     * Add a service properties to the cache.
     * If a service properties already is for the service, the old value is replaced.
     * @param aService The service to that should map to the cached properties
     * @param aServiceProperties Properties to be cached
     */
    void add(final Service aService, final ServiceProperties aServiceProperties) {
        CacheEntry entry = new CacheEntry();
        entry.aServiceProperties = aServiceProperties;
        entry.aServiceLastModified = aService.getModifiedDate();
        entry.aLastAccessed = new Date();
        ServiceId serviceId = aService.getId();
        // Replaces any existing entry for the id, but the access list gains another occurrence of
        // it.
        aServiceIdToCacheEntryMap.put(serviceId, entry);

        // Add last to keep most recently accessed entries last
        aAccessedCacheEntries.add(serviceId);

        // If cache is full: evict least recently accessed entry
        if (aAccessedCacheEntries.size() > aMaxNumberOfEntries) {
            ServiceId serviceToEvict = aAccessedCacheEntries.remove(0);
            aServiceIdToCacheEntryMap.remove(serviceToEvict);
        }
    }

    /**
     * Removes the service properties from the cache.
     * @param aService The service to remove entry for
     */
    void remove(final Service aService) {
        // Only the map entry is removed; the id stays in the access list.
        aServiceIdToCacheEntryMap.remove(aService.getId());
    }
}

/*
 * Gives the process one lookup of MetaService definitions by merging the Gen1 and Gen2
 * repositories into a single key map. The map is built once, on the first getInstance call, and is
 * only read afterwards.
 */
package com.velnenor.cs.ess.shared.service;

import com.velnenor.cs.ess.shared.KeyString;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class MetaServices {

    private final MetaServicesGen1 metaServiceGen1;

    private final MetaServicesGen2 metaServiceGen2;

    private final Map<KeyString, MetaService> allGenerationsMap;

    private static final class MetaServicesHolder {

        private static final MetaServices INSTANCE = new MetaServices();
    }


    /**
     * Both generation fields must be assigned before createRepoMap runs, because it reads them.
     */
    private MetaServices() {
        metaServiceGen1 = MetaServicesGen1.getInstance();
        metaServiceGen2 = MetaServicesGen2.getInstance();
        allGenerationsMap = createRepoMap();
    }


    private Map<KeyString, MetaService> createRepoMap() {

        // Gen2 entries are added after Gen1, so where both use the same key the Gen2 service
        // replaces the Gen1 one.
        Map<KeyString, MetaService> repoMap = new HashMap<>(metaServiceGen1.getRepoMap());
        repoMap.putAll(metaServiceGen2.getRepoMap());

        return repoMap;
    }

    public static MetaServices getInstance() {
        return MetaServicesHolder.INSTANCE;
    }

    /**
     * HashMap.get returns null for a key in neither generation.
     */
    public MetaService findByKey(KeyString pKey) {
        return allGenerationsMap.get(pKey);
    }

    public Set<MetaService> getAll() {
        return new HashSet<>(allGenerationsMap.values());
    }
}

/*
 * Holds the process-wide registry of the concrete update platforms, keyed by each platform's key.
 * getInstance creates the single instance on first use, under the class lock. The private
 * constructor builds each platform once, so every later lookup returns the same objects. Building
 * a platform also runs its table setup in the UpdatePlatform constructor.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UpdatePlatforms implements UpdatePlatformProvider {
    private static UpdatePlatforms aInstance = null;
    private Map<KeyString, UpdatePlatform> aRepo;
    
    public static synchronized UpdatePlatforms getInstance() {
        if (aInstance == null) {
            aInstance = new UpdatePlatforms();
        }
        return aInstance;
    }
    
    private UpdatePlatforms() {
        this.aRepo = new HashMap<KeyString, UpdatePlatform>();
        // If two platforms report equal keys, the later add replaces the earlier one in the map.
        add(new ESheep());
        add(new Mogami());
        add(new Dummy());
        add(new DummyClone());
        add(new Blue());
        add(new RioGrande());
        add(new Fuji());
        add(new Fusion3());
        add(new Shinano());
        add(new Shinano_R2());
        add(new Rhine());
        add(new Pnx4910());
    }

    public UpdatePlatform findByKey(KeyString pKey) {
        // Returns null for an unregistered key.
        return this.aRepo.get(pKey);
    }
    
    private void add(UpdatePlatform pPlatform) {
        this.aRepo.put(pPlatform.getKey(), pPlatform);
    }

    public List<UpdatePlatform> findAll(){
        // Builds a new list on each call, in HashMap order, so callers can modify it without
        // changing the registry.
        return new ArrayList<UpdatePlatform>(this.aRepo.values());
    }
}

package com.velnenor.cs.ma3.updateservice.memento;

/**
 * Allows retrieval of the PreferenceStore.
 *
 */
public final class PreferenceStoreFactory {

    private static PreferenceStoreFactory aFactory;
    private PreferenceStore aStore;

    /**
     * Constructor, private to implement a singleton pattern.
     *
     */
    private PreferenceStoreFactory() {
        super();
    }

    /**
     * @return The preference store used by update service.
     */
    public PreferenceStore getStore() {
        // The store is created on first request and the same instance is reused by every later
        // caller.
        if (aStore == null) {
            aStore = new UpdateServicePreferenceStore();
        }
        return aStore;
    }

    /**
     * @return The instance of PreferenceStoreFactory.
     */
    public static synchronized PreferenceStoreFactory getInstance() {
        // Synchronized so concurrent first calls create only one factory, keeping a single shared
        // store.
        if (aFactory == null) {
            aFactory = new PreferenceStoreFactory();
        }
        return aFactory;
    }
}

package com.velnenor.cs.ma3.serviceclient.core.service.localrepo;

import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;

public class LocalServiceRepoFactory {

    private LocalServiceRepoFactory() {
        // Do not instantiate
    }

    /**
     * Creates a new instance of the LocalServiceRepo with the provided LocalServiceStorage.
     */
    public static LocalServiceRepo createLocalServiceRepo(final LocalServiceStorage eveServiceStorage) {
        // Returned as the LocalServiceRepo interface so callers depend on it rather than on the
        // package-private implementation.
        return new LocalServiceRepoImpl(eveServiceStorage);
    }
}

package com.velnenor.cs.ma3.serviceclient.core.service.localrepo;

import com.velnenor.cs.ma.client.api.product.ProductMetadata;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.Service;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.core.dao.DataAccessException;
import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@link LocalServiceRepo} backed by a {@link LocalServiceStorage}, using the {@link LocalServiceMatcher} to find
 * matching services.
 */
class LocalServiceRepoImpl implements LocalServiceRepo {

    private final LocalServiceStorage aEveServiceStorage;

    LocalServiceRepoImpl(final LocalServiceStorage eveServiceStorage) {
        aEveServiceStorage = eveServiceStorage;
    }

    @Override
    public Collection<? extends Service> findServices(final ProductMetadata metadata,
            final Collection<Identifier> identifiers) {
        // Reads all stored services on every call and builds a fresh matcher, so recent changes to
        // storage are picked up.
        LocalServiceMatcher matcher = new LocalServiceMatcher(aEveServiceStorage.getAll());
        return matcher.findMatchingServices(metadata, identifiers);
    }

    @Override
    public void deleteService(final Service service) throws DataAccessException {
        ServiceId serviceId = service.getId();
        // The removal is in memory until save succeeds; if saving fails it is not rolled back.
        aEveServiceStorage.remove(serviceId);
        try {
            aEveServiceStorage.save();
        } catch (IOException e) {
            throw new DataAccessException(
                    new StringBuilder("Failed to delete local service '").append(service.getName()).append("':")
                            .append(e.getMessage())
                            .toString(),
                    e);
        }
    }

    @Override
    public List<Service> getAllLocalServices() {
        List<Service> allServices = new ArrayList<>();
        Collection<EssService> all = aEveServiceStorage.getAll();
        // Storage may return null; callers then get an empty, modifiable list rather than null.
        if (all != null) {
            allServices.addAll(all);
        }
        return allServices;
    }
}

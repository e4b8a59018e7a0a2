/*
 * Implements the local service repository on top of a LocalServiceStorage. Lookups, deletions and
 * updates go to the storage, and every change is followed by a save of the whole storage. Matching
 * builds a new LocalServiceMatcher on each call, either over all stored services or over a
 * caller-supplied list. Android-version synchronization rebuilds affected stored services with
 * properties obtained from a remote repository while keeping their file lists, and it saves once
 * at the end only if something changed.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.localrepo;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ma.client.api.product.ProductMetadata;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.core.dao.DataAccessException;
import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.localstorage.service.LocalEssService;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma.localstorage.service.builder.LocalServiceBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * {@link LocalServiceRepo} backed by a {@link LocalServiceStorage}, using the {@link LocalServiceMatcher} to find
 * matching services.
 */
class LocalServiceRepoImpl implements LocalServiceRepo {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The single storage shared by all operations here. Removals and additions change it before
     * save writes it out.
     */
    private final LocalServiceStorage aEveServiceStorage;

    LocalServiceRepoImpl(final LocalServiceStorage eveServiceStorage) {
        aEveServiceStorage = eveServiceStorage;
    }

    @Override
    public Collection<? extends EssService> findServices(final ProductMetadata metadata,
            final Collection<Identifier> identifiers) {
        // A new matcher per call sees the storage contents at that moment.
        LocalServiceMatcher matcher = new LocalServiceMatcher(aEveServiceStorage.getAll());
        return matcher.findMatchingServices(metadata, identifiers);
    }

    @Override
    public void deleteService(final EssService service) throws DataAccessException {
        ServiceId serviceId = service.getId();
        // The removal is applied before saving, and a failing save is reported as a
        // DataAccessException naming the service and the IO message.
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
    public List<EssService> getAllLocalServices() {
        // Returns a fresh mutable list on each call, so callers may change it without touching the
        // storage. A null collection from storage becomes an empty list.
        List<EssService> allServices = new ArrayList<>();
        Collection<EssService> all = aEveServiceStorage.getAll();
        if (all != null) {
            allServices.addAll(all);
        }
        return allServices;
    }

    @Override
    public boolean validateSoftwareServices(final List<LocalSoftwareEssService> services,
            final ProductMetadata metadata, final Collection<Identifier> identifiers) {
        // The services are valid only when the matcher keeps every one of them for the device.
        LocalServiceMatcher matcher = new LocalServiceMatcher(new ArrayList<EssService>(services));
        // An empty input list is always valid, because containsAll of an empty collection is true.
        // A non-empty list with null or legacy metadata is invalid, because the matcher then
        // returns an empty list.
        return matcher.findMatchingServices(metadata, identifiers).containsAll(services);
    }

    @Override
    public Optional<EssService> getLocalService(final ServiceId serviceId) {
        // A service id not in storage gives an empty Optional instead of null.
        return Optional.ofNullable(aEveServiceStorage.get(serviceId));
    }

    @Override
    public Collection<EssService> synchronizeLocalServicePropertiesBasedOnAndroidVersion(
            final RemoteServiceRepo remoteServiceRepo, final Collection<? extends EssService> services,
            final String androidVersion) {
        // The result has one entry per input service in input order. It holds the rebuilt service
        // where synchronization succeeded, and the original otherwise.
        List<EssService> result = new ArrayList<>();
        boolean changed = false;
        for (EssService service : services) {
            EssService resultService = service;
            // Only local services with an intermediate or target update type, whose stored android
            // version differs from the given one, are rebuilt.
            if (isAndroidVersionSynchNeeded(service, androidVersion)) {
                LocalEssService localService = (LocalEssService) service;
                try {
                    // The stored files stay as they are; only the properties are taken anew.
                    LocalServiceBuilder builder = remoteServiceRepo.synchronizeProperties(localService);
                    builder.serviceFileInfoList(localService.getFileInfos())
                            .incompleteList(localService.getIncompleteFiles());
                    resultService = builder.build();
                    // Adding the rebuilt service under its id is expected to replace the stored
                    // entry. Nothing is written until the single save after the loop.
                    aEveServiceStorage.add(resultService);
                    changed = true;
                } catch (ServiceSynchronizationException e) {
                    aLogger.warn("Failed to synchronize the properties of local service '" + service.getName()
                            + "', the stored properties are kept.", e);
                }
            }
            result.add(resultService);
        }
        // Saving happens at most once and only after at least one successful rebuild, so a loop
        // with no changes does no IO.
        if (changed) {
            try {
                aEveServiceStorage.save();
            } catch (IOException e) {
                // A failed save is only logged. The caller still receives the rebuilt services
                // even though the stored file was not updated.
                aLogger.warn("Failed to save the synchronized local services: " + e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * A stored service needs new properties when its properties depend on the android version
     * (intermediate or target update) and were taken for another android version than the device has.
     */
    private static boolean isAndroidVersionSynchNeeded(final EssService service, final String androidVersion) {
        // Services that are not LocalEssService are never synchronized, which also guards the cast
        // in the caller.
        if (!(service instanceof LocalEssService)) {
            return false;
        }
        AndroidVersionUpdateType updateType = service.getAndroidVersionUpdateType();
        // Any update type other than INTERMEDIATE or TARGET, including null, needs no
        // synchronization.
        if (!AndroidVersionUpdateType.INTERMEDIATE.equals(updateType)
                && !AndroidVersionUpdateType.TARGET.equals(updateType)) {
            return false;
        }
        // The given android version is the receiver, so a service without a stored version is
        // synchronized. For example, a TARGET service stored for "9" is rebuilt when the device
        // reports "10", and is left alone when the device reports "9".
        return !androidVersion.equals(service.getAndroidVersion());
    }
}

package com.velnenor.cs.ma.fc.core.service;

import com.velnenor.cs.ma.client.api.product.ProductMetadata;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.core.dao.DataAccessException;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Local repositories for managing, searching and accessing updates that are synchronized to the local filesystem.
 */
public interface LocalServiceRepo {

    /**
    * @param pServices
    * @param pMetadata
    * @param pSecurityStates
    */
    boolean validateSoftwareServices(List<LocalSoftwareEssService> pServices, ProductMetadata pMetadata, Collection<Identifier> pSecurityStates);

    /**
     * Get the services for a product.
     * @param pMetadata the product to query for.
     * @param pSecurityStates security states of the product to match
     * @return
     */
    Collection<? extends EssService> findServices(ProductMetadata pMetadata, Collection<Identifier> pSecurityStates);

    /**
     * Delete a given service.
     * @param pService the service to delete
     */
    void deleteService(EssService pService)  throws DataAccessException;

    /**
     * Get a local service based on the service id.
     * @param pServiceId the service id
     * @return service
     */
    Optional<EssService> getLocalService(ServiceId pServiceId);

    /**
     * Get all local services.
     *
     * @return {@link List} of {@link EssService}.
     */
    List<EssService> getAllLocalServices();

    /**
     * Checks if there are any properties in a service which might need to be synchronized again
     * to the local repository database based on the android version.
     * When this happens we shall synchronize the properties so that the properties have the correct
     * content for the current android version.
     *
     * @param pRemoteServiceRepo a RemoteServiceRepo instance, needed to get data from backend
     * @param pBackendServices {@link Collection} of {@link EssService} parameter to be handled
     * @param pAndroidVersion the AndroidVersion
     *
     * @return a {@link Collection} of all synchronized services for their properties
     */
    Collection<EssService> synchronizeLocalServicePropertiesBasedOnAndroidVersion(RemoteServiceRepo pRemoteServiceRepo, Collection<? extends EssService> pBackendServices, String pAndroidVersion);
}

package com.velnenor.cs.ma.fc.core.service;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.api.product.ProductMetadata;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.fc.domain.service.ServiceUserAccessInfo;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma.localstorage.service.builder.LocalServiceBuilder;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.CommunicationException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.exception.EntityObsoleteException;
import com.velnenor.swup.ecs.communication.api.exception.EnvironmentConfigurationException;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Remote repository for searching and accessing services
 */
public interface RemoteServiceRepo {

    /**
     * Search for updates given a specific product
     *
     * @param pMetaData specific product metadata
     * @param pIdentifiers identifiers belonging to a device
     * @param pPredownload true to search for services to predownload
     * @param pIsServiceFilteringDisabled true if repair services shall be returned even if an update exists
     * @param pCategoryFilter the category of repair services to consider
     *
     * @return {@link MatchingUpdateServices} information holder for all available service updates and recommendation
     *
     * @throws BackendCommunicationException
     * @throws IOException
     * @throws AuthorizationException
     */
    MatchingUpdateServices findUpdates(ProductMetadata pMetaData,
                                       Collection<Identifier> pIdentifiers,
                                       boolean pPredownload,
                                       boolean pIsServiceFilteringDisabled,
                                       String pCategoryFilter)
            throws BackendCommunicationException, IOException, AuthorizationException;

    /**
     * Search for services targeted for a specific product
     *
     * @param pMetaData specific product metadata
     * @param pSecurityStates currently active security state identifiers belonging to a device
     *
     * @return {@link List} of matching {@link EssService} objects for a specific product
     *
     * @throws BackendCommunicationException
     * @throws IOException
     * @throws AuthorizationException
     */
    List<EssService> findServices(ProductMetadata pMetaData, Collection<Identifier> pSecurityStates)
            throws BackendCommunicationException, IOException, AuthorizationException;

    /**
     * Search for services matching the provided search query.
     *
     * @param pServiceSearchQuery Properties to search services of the correct type for a specific product or with the correct name
     *
     * @return {@link List} of matching {@link EssService} objects
     *
     * @throws BackendCommunicationException
     */
    List<EssService> findServices(ServiceSearchQuery pServiceSearchQuery) throws BackendCommunicationException;

    /**
     * Synchronize the service metadata (but not the actual files)
     *
     * @param pService service information
     * @return updated EssService instance
     * @throws ServiceSynchronizationException
     */
    EssService synchronize(EssService pService) throws ServiceSynchronizationException;

    /**
     * Synchronize the service metadata (but not the actual files)
     *
     * @param pService service information
     * @param pProgressMonitor reference to the progress monitor of current operation
     * @return updated EssService instance
     * @throws ServiceSynchronizationException
     */
    EssService synchronize(EssService pService, ProgressMonitor pProgressMonitor) throws ServiceSynchronizationException;

    /**
     * Get service download information for UI display (including error messages and links)
     *
     * @param pService service information
     * @param pSynchronize true to fetch the properties from the backend when online
     * @return properties object containing densely formatted data perfect for UI
     * @throws ServiceSynchronizationException
     * @throws CommunicationException
     */
    ServiceProperties getServiceInfo(EssService pService, boolean pSynchronize) throws ServiceSynchronizationException, CommunicationException;

    /**
     * Synchronizes the local service files to the local service storage from the {@link LocalServiceBuilder} instance.
     * By asking the backend for a signed URL for files that are found in the build instance.
     *
     * @param pLocalServiceBuilder LocalServiceBuilder instance containing all data
     * @param pMonitor a monitor for progress and abortion
     * @return return the local service EssService instance populated with local service file data
     * @throws ServiceSynchronizationException
     */
    EssService synchronizeServiceFiles(final LocalServiceBuilder pLocalServiceBuilder, final ProgressMonitor pMonitor)
            throws ServiceSynchronizationException;

    /**
     * Synchronizes service properties. Properties are locally stored along the data/files of a service for a certain type
     * The service properties will be synchronized with backend (properties may get updated/recommended)
     * The synchronized properties will then be combined with a LocalServiceBuilder returned to caller to be used if needed for data storage
     *
     * @param pService {@link EssService} object to be synchronized
     * @return LocalServiceBuilder return synchronized {@link LocalServiceBuilder} object to be used for external data storage if needed
     *
     * @throws ServiceSynchronizationException
     */
    LocalServiceBuilder synchronizeProperties(EssService pService) throws ServiceSynchronizationException;

    /**
     * Checks the access for a service and synchronize the service data.
     *
     * @param pService The service to synchronize.
     * @return ServiceUserAccessInformation the information about user access and the updateInfo for the service
     */
    ServiceUserAccessInfo checkAccessAndSynchronize(EssService pService);

    /**
     * Get the file resources of a service.
     *
     * Can be used for downloading files on the disk for the provided service.
     *
     * @param pService {@link EssService} for which fileResources needs to be fetched.
     * @return {@link List} of {@link FileResource}.
     * @throws EnvironmentConfigurationException thrown when any of the properties for configuring backend communication is incorrect
     * @throws IOException thrown when there is a network level problem preventing connecting to the backend server
     * @throws DeniedAccessException thrown when the caller is denied access to the backend
     * @throws AuthorizationException thrown when the caller is unauthorized
     * @throws EntityObsoleteException thrown when the requested entity is obsolete
     * @throws EntityNotFoundException thrown when nothing matches the provided criteria
     * @throws BadRequestException thrown when search request parameters are not received properly
     */
    List<FileResource> getServiceFileResources(final EssService pService) throws EnvironmentConfigurationException, IOException,
            DeniedAccessException, AuthorizationException, BadRequestException, EntityNotFoundException,
            EntityObsoleteException;

    /**
     * Checks if the requested file for the given service has already been downloaded and exists on the disk.
     *
     * @param pContentId The content ID of the requested file.
     * @param pSize The expected size of the requested file.
     * @return A flag specifying whether the requested file has been downloaded or not.
     */
    boolean fileExistsLocally(final Long pContentId, final Long pSize);

    /**
     * This is specially for SW category nodes, from a certain track this will be return all appropriate
     * services for a certain track
     *
     * @param pServiceId Service id to fetch available local services
     * @param pLink The link passed for where we want the services is stored
     * @return List<LocalSoftwareEssService> The services found
     * @throws ServiceSynchronizationException if not possible to fulfill the request
     */
    List<LocalSoftwareEssService> getServicesFromTrack(ServiceId pServiceId, Link pLink) throws ServiceSynchronizationException;

    /**
     * Check whether the service is obsolete.
     *
     * @param pService The service to check.
     * @return true if the service is obsolete, else false.
     * @throws ServiceSynchronizationException if not possible to fulfill the request
     */
    boolean isObsolete(EssService pService) throws ServiceSynchronizationException;
}

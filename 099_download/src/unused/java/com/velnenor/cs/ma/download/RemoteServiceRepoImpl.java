/*
 * Implements the remote service repository on top of an optional backend communication manager. It
 * turns device identifiers into a key/value map, matches or predownloads software update services,
 * reads service details, and downloads the files a service needs into local file storage.
 * findUpdates adds a security-state type and a product id to the identifiers before matching, then
 * asks the backend once more for each software update service to load its components. The
 * synchronize methods fetch service properties into a LocalServiceBuilder, download each missing
 * or incomplete file in chunks, and only then add and save the built service in
 * LocalServiceStorage. Backend exceptions become ServiceSynchronizationException with numeric
 * codes; several of them also remove the cached local service and post a denied-access event.
 */
package com.velnenor.cs.ma.download;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ess.shared.service.ServiceCategory;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.filedownload.FilePartInfo;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductMetadata;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.ConnectionEventBuilder;
import com.velnenor.cs.ma.client.eventservice.api.communication.DeniedAccessEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.domain.device.ClientDeviceProblem;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifierUtil;
import com.velnenor.cs.ma.domain.product.SecurityStateUtil;
import com.velnenor.cs.ma.domain.product.TAC8;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.Service;
import com.velnenor.cs.ma.domain.service.ServiceIdImpl;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.download.file.DownloadFileException;
import com.velnenor.cs.ma.download.file.DownloadableEveFileInfo;
import com.velnenor.cs.ma.download.file.FileDownloadManager;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;
import com.velnenor.cs.ma.download.internal.DownloadMessages;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;
import com.velnenor.cs.ma.fc.core.service.ServiceProperties;
import com.velnenor.cs.ma.fc.core.service.ServiceSearchQuery;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.product.ProductRepository;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.FileInfo;
import com.velnenor.cs.ma.fc.domain.service.RemoteEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.localstorage.service.FileStorage;
import com.velnenor.cs.ma.localstorage.service.LocalEssService;
import com.velnenor.cs.ma.localstorage.service.LocalProductEssService;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma.localstorage.service.builder.LocalProductEssServiceBuilder;
import com.velnenor.cs.ma.localstorage.service.builder.LocalServiceBuilder;
import com.velnenor.cs.ma.localstorage.service.builder.LocalSoftwareEssServiceBuilder;
import com.velnenor.cs.ma3.serviceclient.core.service.ServiceMatchResult;
import com.velnenor.cs.ma3.serviceclient.core.service.state.identification.ProductAndModelMatcher;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.CommunicationException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.ESSException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.exception.EntityObsoleteException;
import com.velnenor.swup.ecs.communication.api.exception.EnvironmentConfigurationException;
import com.velnenor.swup.ecs.communication.api.service.ECSMatchResult;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkListRepresentation;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkRepresentation;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Bound as a Guice singleton, so one instance and its injected collaborators are shared by every
 * caller; no per-call state is kept in fields, as each method works on locals and parameters.
 */
@Singleton
class RemoteServiceRepoImpl implements RemoteServiceRepo {

    /**
     * Receives the list of files to fetch, together with the progress monitor, in
     * populateServiceFile; its cancel and failure exceptions decide whether a partial result or an
     * offline event follows.
     */
    private final FileDownloadManager aFileDownloadManager;
    /**
     * Cache of previously synchronized services and owner of the local file storage. It is read to
     * decide whether cached properties can be reused, written after a completed download, and
     * cleared for a service whenever the backend reports that service gone, forbidden or
     * misconfigured.
     */
    private final LocalServiceStorage aLocalServiceStorage;

    /**
     * Message for a chunking failure or a file size mismatch, used with codes -109 and -110 in
     * translateEntityNotFound.
     */
    private static final String SERVICE_FILE_CORRUPT = "File corrupt, contact support.";

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Set only through the optional setter below, so it stays null when no binding exists;
     * findUpdates, findServices(ProductMetadata, ...) and getSoftwareComponents then return empty
     * results, and findEssServices fails with BackendCommunicationException.
     */
    private CommunicationManager aESSCommunicationManager;

    /**
     * Message for services that are gone, used with code 9 and extended by
     * createMissingResourceMessage with the missing file key when there is one.
     */
    private static final String SERVICE_NOT_ACCESSIBLE_ANYMORE = "The service isn't accessible anymore.";

    /**
     * Milliseconds per Thread.sleep in waitWithCancelCheck; the cancel flag is checked before each
     * sleep, so a cancel is noticed within about three seconds.
     */
    private static final int CANCEL_CHECK_INTERVAL = 3000;

    /**
     * Number of sleeps per wait, so each retry of the chunk list request waits 5 × 3000 ms = 15
     * seconds in total unless it is cancelled or interrupted.
     */
    private static final int NR_OF_SLEEPS_LIMIT = 5;

    /**
     * Both collaborators are mandatory constructor injections, unlike the communication manager,
     * which may be absent.
     */
    @Inject
    RemoteServiceRepoImpl(FileDownloadManager aFileDownloadManager, LocalServiceStorage aLocalServiceStorage) {
        this.aFileDownloadManager = aFileDownloadManager;
        this.aLocalServiceStorage = aLocalServiceStorage;
    }

    /**
     * Optional injection: Guice calls this only when a CommunicationManager binding exists, so
     * every method that reads the field must allow for it being null.
     */
    @Inject(optional = true)
    void setEmmaEvolvementServer(CommunicationManager aESSCommunicationManager) {
        this.aESSCommunicationManager = aESSCommunicationManager;
    }

    /**
     * Returns an empty MatchingUpdateServices instead of failing when the product cannot be
     * resolved, no communication manager is set, or the predownload preconditions are not met.
     * Example: with pIsPrePlus true and a TAC that TAC8 rejects, the method stops before any
     * backend request.
     */
    @Override
    public MatchingUpdateServices findUpdates(ProductMetadata pProductId,
            Collection<Identifier> pIdentifiers, boolean pIsPrePlus)
                throws BackendCommunicationException, IOException, AuthorizationException {
        // This map is changed below (SecurityStateType, ProductObjectId) and then sent as the
        // backend query, so each later put changes the request.
        Map<String, String> lAllValues = translateIdentifiersForEss(pIdentifiers);
        // Stays null when TAC8 rejects the value with IllegalArgumentException; normal matching
        // continues without it, while predownload then returns an empty result.
        TAC8 lTac = null;
        try {
            lTac = new TAC8(lAllValues.get("TAC"));
        } catch (IllegalArgumentException e) {
            aLogger.debug("Tac value is invalid: {}", e.getMessage());
        }
        // The raw security-state value is translated through SecurityStateStorage. Only a found
        // type adds the extra SecurityStateType key; an unknown value is still sent, but only
        // under SecurityState.
        String lSecurityStateValue = lAllValues.get("SecurityState");
        Optional<SecurityStateType> optSecStateType = getSecurityStateType(lSecurityStateValue);
        if (!optSecStateType.isPresent()) {
            aLogger.debug("Could not find a security-state type for name {}", lSecurityStateValue);
        } else {
            aLogger.debug("Found security-state type {} for name {}", optSecStateType.get().getKey().getValue(),
                    lSecurityStateValue);
            lAllValues.put("SecurityStateType", optSecStateType.get().getKey().getValue());
        }

        // A given product wins; only when it is null is the product resolved from TAC, model name
        // and security-state type.
        ProductMetadata lProductMetadata = pProductId;
        if (lProductMetadata == null) {
            // if no product metadata is included try to find it first
            ProductAndModelMatcher matcher = new ProductAndModelMatcher(getProductRepo());
            ModelName lModelName = null;
            // The model name can have null value.
            String lModel = lAllValues.get("Model");
            // A missing or empty Model entry leaves lModelName null instead of building a
            // ModelName from it.
            if (lModel != null && !lModel.isEmpty()) {
                lModelName = new ModelName(lModel);
            }
            Product lProduct = matcher
                    .match(lTac, lModelName, optSecStateType, true).getProduct();
            // Without product metadata there is no ESS product id to send, so the call ends here
            // with an empty result instead of matching.
            if (lProduct == null || lProduct.getMetadata() == null) {
                aLogger.debug("Could not resolve product from identifiers.");
                return new MatchingUpdateServices();
            }
            lProductMetadata = lProduct.getMetadata();
        }
        if (aESSCommunicationManager != null) {
            // Use the ESS product id of the given or resolved product
            lAllValues.put("ProductObjectId", lProductMetadata.getEssProductId());

            Collection<RemoteEssService> lRemoteServices = new ArrayList<>();
            ClientDeviceProblem lClientDeviceProblem = null;
            // Normal matching may also report a client device problem, which is passed on to the
            // result; predownload yields only services and leaves the problem null.
            if (!pIsPrePlus) {
                ServiceMatchResult lServiceMatchResult = matchEssServices(lAllValues);
                lRemoteServices = lServiceMatchResult.getServices();
                lClientDeviceProblem = lServiceMatchResult.getClientDeviceProblem();
            } else {
                // Predownload cannot run without a parsed TAC; even a product resolved from the
                // model does not replace it.
                if (lTac == null) {
                    aLogger.debug("Tac is mandatory for predownload, returning empty match.");
                    return new MatchingUpdateServices();
                }
                // Predownload for a prototype TAC needs a conclusive security-state answer: when
                // isSSTProtoType returns null for the optional type, the call returns empty before
                // contacting the backend.
                if ((null == SecurityStateUtil.isSSTProtoType(optSecStateType)) && (lTac.isPrototype())) {
                    aLogger.debug("For prototype devices security state is mandatory for predownload.");
                    return new MatchingUpdateServices();
                }
                // The identifiers, including ProductObjectId and any SecurityStateType, go to the
                // predownload endpoint instead of the match endpoint.
                lRemoteServices = predownloadEssServices(lAllValues);
            }

            aLogger.debug("Found " + lRemoteServices.size() + " ESS service(s).");

            // Only services whose logic type is one of the four software update kinds are kept.
            // Each one costs one more listSoftwareService request to load its components, and a
            // failure there aborts the whole call with BackendCommunicationException.
            Map<RemoteSoftwareEssService, List<SoftwareComponent>> lSwServiceAndSwComponentList = new HashMap<>();
            for (RemoteEssService lService : lRemoteServices) {
                LogicType lLogicType = lService.getLogicType();
                // Other logic types are logged and dropped, so they never reach the
                // MatchingUpdateServices result.
                if (ServiceFactory.isLogicType(lLogicType, LogicType.SOFTWARE_UPDATE, LogicType.CR_SOFTWARE_UPDATE,
                        LogicType.SOFTWARE_UPDATE_CONTENT_ERASE, LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH)) {
                    RemoteSoftwareEssService lSwService = (RemoteSoftwareEssService) lService;
                    List<SoftwareComponent> lSwComponentList = getSoftwareComponents(lSwService);
                    lSwServiceAndSwComponentList.put(lSwService, lSwComponentList);
                } else {
                    aLogger.debug("Not a SU/SUCE/SUCR service, ignoring");
                }
            }
            // pIdentifiers is passed in its original form, not the translated and extended map
            // that was sent to the backend.
            return ServiceFactory
                    .createMatchingUpdates(pIsPrePlus, pIdentifiers, lSwServiceAndSwComponentList, lClientDeviceProblem);
        } else {
            // No communication manager means there is no backend to ask; this is reported as an
            // empty match rather than an error.
            return new MatchingUpdateServices();
        }
    }

    /**
     * Unlike findUpdates, this sends the identifiers as a plain key/value map, without the
     * TAC/CDFId reinsertion, the security-state type or a product id. It returns an empty list
     * when no communication manager is set.
     */
    @Override
    public List<Service> findServices(ProductMetadata pProductId, Collection<Identifier> pIdentifiers)
            throws BackendCommunicationException, IOException, AuthorizationException {
        List<Service> lServices = new ArrayList<Service>();
        if (aESSCommunicationManager != null) {
            final Map<String, String> lIdentifiers = IdentifierUtil.toKeyValueMap(pIdentifiers);
            lServices.addAll(matchEssServices(lIdentifiers).getServices());
        } else {
            aLogger.info("ESS server disabled, skipping remote service find.");
            return Collections.emptyList();
        }
        return lServices;
    }

    /**
     * Converts the identifiers to the key/value map sent to ESS.
     *
     * @param pIds
     *            The identifiers to convert
     * @return a map where keys are identifier names and values their values
     */
    private static Map<String, String> translateIdentifiersForEss(Collection<Identifier> pIds) {
        // Removing and re-adding TAC and CDFId keeps the same keys and values; only a map that
        // keeps insertion order would see them move to the end, e.g. TAC, Model, CDFId becoming
        // Model, TAC, CDFId.
        Map<String, String> lKeyValues = IdentifierUtil.toKeyValueMap(pIds);
        String lAVTac = lKeyValues.remove("TAC");
        if (lAVTac != null) {
            lKeyValues.put("TAC", lAVTac);
        }
        String lCdfId = lKeyValues.remove("CDFId");
        if (lCdfId != null) {
            lKeyValues.put("CDFId", lCdfId);
        }
        return lKeyValues;
    }

    /**
     * Searches by model name and free text only; every failure surfaces as
     * BackendCommunicationException from findEssServices.
     */
    @Override
    public List<Service> findServices(ServiceSearchQuery pServiceSearchQuery)
            throws BackendCommunicationException {
        List<Service> services = new ArrayList<Service>();
        services.addAll(findEssServices(pServiceSearchQuery));
        return services;
    }

    /**
     * A missing communication manager makes checkCommunicationManager throw IllegalStateException,
     * which the generic catch wraps like any other failure, so callers see only
     * BackendCommunicationException from here.
     */
    private List<RemoteEssService> findEssServices(ServiceSearchQuery pServiceSearchQuery)
            throws BackendCommunicationException {
        try {
            checkCommunicationManager(aESSCommunicationManager);
            List<ECSSoftwareServiceInfoRepresentation> lSoftwareServiceInfoList =
                    aESSCommunicationManager.searchServices(pServiceSearchQuery.getModelNameString(),
                            pServiceSearchQuery.getFreeText());
            return ServiceFactory.createServices(lSoftwareServiceInfoList);
        } catch (CommunicationException e) {
            // A CommunicationException keeps its status code and cause, while the generic catch
            // below reports only the fixed message and no cause.
            aLogger.error(DownloadErrorCodes.EC_A6_00D,
                    "Failed to retrieve service list from ESS server due too: ", e);
            throw new BackendCommunicationException(
                    "com.velnenor.cs.ma.download", e.getMessage(), e.getStatusCode(),
                    e);
        } catch (Exception e) {
            String lErrorMessage = "Failed to retrieve service list from ESS server due too: ";
            aLogger.error(DownloadErrorCodes.EC_A6_00D, lErrorMessage, e);
            throw new BackendCommunicationException("com.velnenor.cs.ma.download", lErrorMessage);
        }
    }

    /**
     * Guard used by findEssServices before its backend call; the IllegalStateException it throws
     * is caught and translated there.
     */
    private static void checkCommunicationManager(CommunicationManager pESSCommunicationManager) {
        if (pESSCommunicationManager == null) {
            throw new IllegalStateException("The ESS communication manager instance is null");
        }
    }

    /**
     * Returns cached properties from LocalServiceStorage when that is allowed and the cached entry
     * has the matching local type; otherwise it fetches them from the backend. A service category
     * other than product or software returns null. Example: with pUpdateToLatestVersion false and
     * a cached LocalSoftwareEssService for the id, the result carries its components and file
     * infos with no request.
     */
    @Override
    public ServiceProperties getServiceInfo(ServiceIdImpl pRemoteServiceId, LogicType pServiceType,
            Link pServiceLink, boolean pUpdateToLatestVersion)
            throws ServiceSynchronizationException, CommunicationException {
        try {
            ServiceProperties lServiceInfo = null;
            // The category decides which local type a cached entry must have and which backend
            // listing is called; product services never use the track link fallback.
            if (pServiceType.getServiceCategory().equals(ServiceCategory.PRODUCT_SERVICE)) {
                EssService lService = aLocalServiceStorage.get(pRemoteServiceId);
                // The instanceof check treats a cached entry of the other category as stale, so a
                // product lookup never reads a software entry and a software lookup never reads a
                // product entry.
                boolean lNeedsUpdate = pUpdateToLatestVersion || lService == null
                        || !(lService instanceof LocalProductEssService);
                if (!lNeedsUpdate) {
                    // Local product properties carry only file infos; the remote branch also
                    // carries the summed size of the file resources.
                    lServiceInfo = getLocalServiceProperties((LocalProductEssService) lService);
                } else {
                    ECSProductServiceRepresentation lProductService =
                            aESSCommunicationManager.listProductService(
                                    pRemoteServiceId.getIdWithoutPrefix(),
                                    pServiceLink);
                    lServiceInfo = getProductServiceProperties(lProductService);
                }
            } else if (pServiceType.getServiceCategory().equals(ServiceCategory.SOFTWARE_SERVICE)) {
                EssService lService = aLocalServiceStorage.get(pRemoteServiceId);
                boolean lNeedsUpdate = pUpdateToLatestVersion || lService == null
                        || !(lService instanceof LocalSoftwareEssService);

                if (!lNeedsUpdate) {
                    lServiceInfo = getLocalServiceProperties((LocalSoftwareEssService) lService);
                } else {
                    // A service the backend no longer serves directly may still be reachable
                    // through the cached track link. If that fallback yields nothing, the original
                    // exception is rethrown and handled by the outer catch blocks below.
                    ECSSoftwareServiceRepresentation lSoftwareService = null;
                    try {
                        lSoftwareService =
                                aESSCommunicationManager.listSoftwareService(
                                        pRemoteServiceId.getIdWithoutPrefix(),
                                        pServiceLink, false);
                    } catch (EntityNotFoundException | DeniedAccessException | EntityObsoleteException e) {
                        lSoftwareService = getServiceFromTrack(pRemoteServiceId);
                        if (lSoftwareService == null) {
                            throw e;
                        }
                    }
                    lServiceInfo = getSoftwareServiceProperties(lSoftwareService);
                }
            }
            return lServiceInfo;
        } catch (EntityNotFoundException e) {
            // A missing service is removed from the local cache first, then a denied-access event
            // is posted, then the exception becomes code 9, with missing-resource detail appended
            // when there is any.
            aLocalServiceStorage.remove(pRemoteServiceId);
            DeniedAccessEvent.Reason lReason = DeniedAccessEvent.Reason.ACCESS_REVOKED;
            // Only the MISSING_RESOURCE reason changes the event reason; every other not-found
            // reason is reported as ACCESS_REVOKED.
            if (e.getReason() == EntityNotFoundException.Reason.MISSING_RESOURCE) {
                lReason = DeniedAccessEvent.Reason.MISSING_RESOURCE;
            }
            postEvent(new DeniedAccessEvent(lReason,
                    DownloadMessages.ServiceNotAccessibleAnymore));
            throw new ServiceSynchronizationException(
                    createMissingResourceMessage(e, SERVICE_NOT_ACCESSIBLE_ANYMORE), e,
                    9);
        } catch (EnvironmentConfigurationException e) {
            // Configuration errors clear the cache entry like revoked access does, but they use
            // their own event reason and code 20.
            aLocalServiceStorage.remove(pRemoteServiceId);
            postEvent(new DeniedAccessEvent(DeniedAccessEvent.Reason.ENVIRONMENT_CONFIG_ERROR,
                    DownloadMessages.ServiceNotAccessibleInvalidEnvironmentConfig));
            throw new ServiceSynchronizationException(
                    DownloadMessages.ServiceNotAccessibleInvalidEnvironmentConfig, e,
                    20);
        } catch (BadRequestException e) {
            // Bad requests and I/O errors keep the cached service and map to code -4.
            throw new ServiceSynchronizationException(
                    "The service details request was rejected by the server: " + e.getMessage(),
                    e,
                    -4);
        } catch (CommunicationException e) {
            // Other communication failures reach the caller unchanged, as the signature declares;
            // the more specific handlers above take precedence over this one.
            throw e;
        } catch (IOException e) {
            throw new ServiceSynchronizationException(
                    "Communication error when getting service details: " + e.getMessage(),
                    e,
                    -4);
        } catch (DeniedAccessException e) {
            // Forbidden access removes the cached service and posts ACCESS_REVOKED, the same as a
            // missing service, with code 9.
            aLocalServiceStorage.remove(pRemoteServiceId);
            postEvent(new DeniedAccessEvent(DeniedAccessEvent.Reason.ACCESS_REVOKED,
                    DownloadMessages.ServiceNotAccessibleAnymore));
            throw new ServiceSynchronizationException(
                    "Forbidden access when getting service details: " + e.getMessage(),
                    e,
                    9);
        } catch (AuthorizationException e) {
            // Authorization failures (code 17) and obsolete data (code 9) leave the local cache
            // untouched and post no event.
            throw new ServiceSynchronizationException(
                    "Authorization error when getting service details: " + e.getMessage(), e,
                    17);
        } catch (EntityObsoleteException e) {
            throw new ServiceSynchronizationException(
                    "Obsolete data when getting service details: " + e.getMessage(), e,
                    9);
        } catch (IllegalStateException e) {
            // Maps to code -30 and keeps the exception's own message.
            throw new ServiceSynchronizationException(e.getMessage(), e,
                    -30);
        }
    }

    /**
     * Appends detail only for the MISSING_RESOURCE reason. Example: the base text "The service
     * isn't accessible anymore." with missing key abc yields "The service isn't accessible
     * anymore. Reason: Missing abc."; an empty key gives the unspecified-resource sentence
     * instead, and any other reason returns the base text unchanged.
     */
    private static String createMissingResourceMessage(EntityNotFoundException pEntityNotFoundException,
            String pMessage) {
        StringBuilder lMessage = new StringBuilder(pMessage);
        if (EntityNotFoundException.Reason.MISSING_RESOURCE == pEntityNotFoundException.getReason()) {
            String lMissingFilekey = pEntityNotFoundException.getMissingFileKey();
            if (StringUtility.isNonEmpty(lMissingFilekey)) {
                lMessage.append(" Reason: Missing ").append(lMissingFilekey).append('.');
            } else {
                lMessage.append(" Reason: Missing an unspecified resource.");
            }
        }
        return lMessage.toString();
    }

    /**
     * Product services have no software components, so null is passed in their place.
     */
    private ServiceProperties getLocalServiceProperties(LocalProductEssService pLocalService) {
        List<ServiceFileInfo> lFileInfoList = pLocalService.getFileInfos();
        return new ServiceProperties(null, lFileInfoList);
    }

    private static ServiceProperties getLocalServiceProperties(LocalSoftwareEssService pLocalService) {
        List<ServiceFileInfo> lFileInfoList = pLocalService.getFileInfos();
        List<SoftwareComponent> lSoftwareComponents = pLocalService.getSoftwareComponents();
        return new ServiceProperties(lSoftwareComponents, lFileInfoList);
    }

    /**
     * Expects pService to be an EssService whose id is a ServiceIdImpl; any other type fails with
     * ClassCastException before anything is fetched.
     */
    @Override
    public Service synchronize(Service pService, ProgressMonitor pProgressMonitor)
            throws ServiceSynchronizationException {
        ServiceIdImpl lServiceId = (ServiceIdImpl) pService.getId();
        EssService lEssService = (EssService) pService;
        return synchronizeEssService(lServiceId, lEssService.getLogicType(),
                lEssService.getServiceLink(), pProgressMonitor);
    }

    /**
     * Downloads the files for properties that synchronizeProperties fetched earlier, then stores
     * the resulting service. Not-found and denied-access errors remove the cached service; other
     * failures are only translated into codes.
     */
    @Override
    public EssService synchronizeServiceFiles(LocalServiceBuilder pService,
            ProgressMonitor pProgressMonitor) throws ServiceSynchronizationException {
        EssService lEssService = null;
        try {
            lEssService = addLocalServiceFiles(pService, pProgressMonitor);
        } catch (DownloadFileException e) {
            throw new ServiceSynchronizationException(
                    "Failed to download the service: " + e.getMessage(),
                    e,
                    -3);
        } catch (EntityNotFoundException e) {
            // The builder's service id is used to remove the cache entry before the reason is
            // translated to code -109, -110 or 9.
            aLocalServiceStorage.remove(pService.getEveServiceId());
            throw translateEntityNotFound(e);
        } catch (CommunicationException e) {
            // The backend status code is passed on only for CommunicationException; I/O errors map
            // to -4 without one.
            throw new ServiceSynchronizationException(
                    "Communication error when synchronizing service: " + e.getMessage(),
                    e,
                    -30,
                    e.getStatusCode());
        } catch (IOException e) {
            throw new ServiceSynchronizationException(
                    "Communication error when synchronizing service: " + e.getMessage(),
                    e,
                    -4);
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new ServiceSynchronizationException(e.getMessage(), e,
                    -30);
        } catch (DeniedAccessException e) {
            aLocalServiceStorage.remove(pService.getEveServiceId());
            throw new ServiceSynchronizationException(
                    "Access is denied: " + e.getMessage(), e, 9);
        } catch (AuthorizationException e) {
            throw new ServiceSynchronizationException(
                    "Authorization problems: " + e.getMessage(), e, 17);
        } catch (ESSException e) {
            throw new ServiceSynchronizationException(
                    "Server rejected the request: " + e.getMessage(), e,
                    -30);
        }
        return lEssService;
    }

    /**
     * Fetches fresh properties from the backend as a LocalServiceBuilder without downloading any
     * files; that builder is the input synchronizeServiceFiles takes.
     */
    @Override
    public LocalServiceBuilder synchronizeProperties(EssService pEssService)
            throws ServiceSynchronizationException {
        ServiceIdImpl lServiceId = (ServiceIdImpl) pEssService.getId();
        EssService lEssService = pEssService;
        return synchronizeEssServiceProperties(lServiceId, lEssService.getLogicType(),
                lEssService.getServiceLink());
    }

    /**
     * Fetches properties and downloads files in one step. Properties always come from the backend
     * here, never from the cached entry, except that the software track fallback reads the cached
     * track link. An unknown category leaves the result null.
     */
    private EssService synchronizeEssService(ServiceIdImpl pEveServiceId, LogicType pServiceType,
            Link pServiceLink, ProgressMonitor pProgressMonitor)
            throws UserCanceledException, ServiceSynchronizationException {
        EssService lEssService = null;
        try {

            // The two branches differ only in how the builder is obtained; downloading and storing
            // are shared through addLocalServiceFiles.
            if (ServiceCategory.PRODUCT_SERVICE == pServiceType.getServiceCategory()) {
                LocalServiceBuilder lSynchronizedProductService =
                        synchronizeProductEssServiceProperties(pEveServiceId,
                                pServiceType, pServiceLink);
                lEssService = addLocalServiceFiles(lSynchronizedProductService,
                        pProgressMonitor);
            } else if (ServiceCategory.SOFTWARE_SERVICE == pServiceType.getServiceCategory()) {
                LocalServiceBuilder lSynchronizedSoftwareService =
                        synchronizeSoftwareEssServiceProperties(pEveServiceId,
                                pServiceType, pServiceLink);
                lEssService = addLocalServiceFiles(lSynchronizedSoftwareService,
                        pProgressMonitor);
            }
        } catch (DownloadFileException e) {
            throw new ServiceSynchronizationException(
                    "Failed to download the service: " + e.getMessage(),
                    e,
                    -3);
        } catch (EntityNotFoundException e) {
            // Each branch that removes a cache entry does so before throwing, so a later
            // getServiceInfo or getServiceFromTrack no longer finds the service.
            aLocalServiceStorage.remove(pEveServiceId);
            throw translateEntityNotFound(e);
        } catch (EnvironmentConfigurationException e) {
            aLocalServiceStorage.remove(pEveServiceId);
            throw new ServiceSynchronizationException(
                    DownloadMessages.ServiceNotAccessibleInvalidEnvironmentConfig, e,
                    20);
        } catch (CommunicationException e) {
            throw new ServiceSynchronizationException(
                    "Communication error when synchronizing service: " + e.getMessage(),
                    e,
                    -30,
                    e.getStatusCode());
        } catch (IOException e) {
            throw new ServiceSynchronizationException(
                    "Communication error when synchronizing service: " + e.getMessage(),
                    e,
                    -4);
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new ServiceSynchronizationException(e.getMessage(), e,
                    -30);
        } catch (DeniedAccessException e) {
            aLocalServiceStorage.remove(pEveServiceId);
            throw new ServiceSynchronizationException(
                    "Access is denied: " + e.getMessage(), e, 9);
        } catch (EntityObsoleteException e) {
            aLocalServiceStorage.remove(pEveServiceId);
            throw new ServiceSynchronizationException(
                    "The service is no longer accessible: " + e.getMessage(), e,
                    9);
        } catch (AuthorizationException e) {
            throw new ServiceSynchronizationException(
                    "Authorization problems: " + e.getMessage(), e, 17);
        } catch (ESSException e) {
            throw new ServiceSynchronizationException(
                    "Server rejected the request: " + e.getMessage(), e,
                    -30);
        }
        // Null when the category was neither product nor software.
        return lEssService;
    }

    /**
     * Builds the exception without throwing it, so callers write throw translateEntityNotFound(e).
     * File corruption reasons get their own codes: CHUNKING_FAILED gives -109,
     * MISMATCHING_FILESIZE gives -110, and every other reason gives 9 with the not-accessible
     * message.
     */
    private ServiceSynchronizationException translateEntityNotFound(
            final EntityNotFoundException pException) {
        ServiceSynchronizationException lExc = null;

        if (EntityNotFoundException.Reason.CHUNKING_FAILED.equals(pException.getReason())) {
            lExc = new ServiceSynchronizationException(SERVICE_FILE_CORRUPT, pException,
                    -109);
        } else if (EntityNotFoundException.Reason.MISMATCHING_FILESIZE.equals(pException
                .getReason())) {
            lExc = new ServiceSynchronizationException(SERVICE_FILE_CORRUPT, pException,
                    -110);
        } else {
            lExc = new ServiceSynchronizationException(SERVICE_NOT_ACCESSIBLE_ANYMORE, pException,
                    9);
        }

        return lExc;
    }

    /**
     * Same error mapping as synchronizeEssService but with no download step, so no
     * DownloadFileException can be thrown here and none is caught.
     */
    private LocalServiceBuilder synchronizeEssServiceProperties(ServiceIdImpl pEveServiceId,
            LogicType pServiceType, Link pServiceLink) throws UserCanceledException,
            ServiceSynchronizationException {
        LocalServiceBuilder lSynchronizedService = null;
        try {
            if (ServiceCategory.PRODUCT_SERVICE == pServiceType.getServiceCategory()) {
                lSynchronizedService = synchronizeProductEssServiceProperties(
                        pEveServiceId, pServiceType, pServiceLink);
            } else if (ServiceCategory.SOFTWARE_SERVICE == pServiceType.getServiceCategory()) {
                lSynchronizedService = synchronizeSoftwareEssServiceProperties(
                        pEveServiceId, pServiceType, pServiceLink);
            }
        } catch (EntityNotFoundException e) {
            aLocalServiceStorage.remove(pEveServiceId);
            throw translateEntityNotFound(e);
        } catch (CommunicationException e) {
            throw new ServiceSynchronizationException(
                    "Communication error when synchronizing service: " + e.getMessage(),
                    e,
                    -30,
                    e.getStatusCode());
        } catch (AuthorizationException e) {
            throw new ServiceSynchronizationException(
                    "Authorization error when synchronizing service: "
                            + e.getMessage(),
                    e,
                    17);
        } catch (IOException e) {
            throw new ServiceSynchronizationException(
                    "Communication error when synchronizing service: " + e.getMessage(),
                    e,
                    -4);
        } catch (IllegalStateException e) {
            throw new ServiceSynchronizationException(e.getMessage(), e,
                    -30);
        } catch (DeniedAccessException e) {
            aLocalServiceStorage.remove(pEveServiceId);
            throw new ServiceSynchronizationException(
                    "Access is denied: " + e.getMessage(), e,
                    9);
        } catch (EntityObsoleteException e) {
            aLocalServiceStorage.remove(pEveServiceId);
            throw new ServiceSynchronizationException(
                    "The service is no longer accessible: " + e.getMessage(), e,
                    9);
        } catch (EnvironmentConfigurationException e) {
            aLocalServiceStorage.remove(pEveServiceId);
            throw new ServiceSynchronizationException(e.getMessage(), e,
                    20);
        } catch (ESSException e) {
            throw new ServiceSynchronizationException(
                    "Server rejected the request: " + e.getMessage(), e,
                    -30);
        }
        return lSynchronizedService;
    }

    /**
     * Fetches the software service with false as the last argument and falls back to the track
     * link on not-found, obsolete or denied-access errors; the original exception is rethrown when
     * the track gives no replacement.
     */
    private LocalServiceBuilder synchronizeSoftwareEssServiceProperties(
            ServiceIdImpl pEveServiceId,
            LogicType pServiceType, Link pServiceLink) throws BadRequestException, AuthorizationException,
            IllegalStateException, IOException, EntityNotFoundException, DeniedAccessException,
            EntityObsoleteException, EnvironmentConfigurationException {
        ECSSoftwareServiceRepresentation lSoftwareService = null;
        try {
            lSoftwareService = aESSCommunicationManager.listSoftwareService(
                    pEveServiceId.getIdWithoutPrefix(),
                    pServiceLink, false);
        } catch (EntityNotFoundException | EntityObsoleteException e) {
            // Not-found and obsolete errors log the missing track replacement before rethrowing;
            // denied access below rethrows without that log.
            lSoftwareService = getServiceFromTrack(pEveServiceId);
            if (lSoftwareService == null) {
                aLogger.error("The track link for the following service with the id: '" + pEveServiceId
                        + "' did not respond with a valid Software Device Service Representation");
                throw e;
            }
        } catch (DeniedAccessException e) {
            lSoftwareService = getServiceFromTrack(pEveServiceId);
            if (lSoftwareService == null) {
                throw e;
            }
        }

        // The builder receives the service representation, whichever source supplied it, together
        // with the service type converted from the logic type.
        return new LocalSoftwareEssServiceBuilder(
                pEveServiceId,
                ServiceFactory.toServiceType(pServiceType),
                lSoftwareService);
    }

    /**
     * Product services have no track fallback: any backend exception propagates to the caller's
     * translation.
     */
    private LocalServiceBuilder synchronizeProductEssServiceProperties(ServiceIdImpl pEveServiceId,
            LogicType pServiceType, Link pServiceLink) throws EntityNotFoundException,
            BadRequestException, AuthorizationException, IllegalStateException,
            DeniedAccessException,
            IOException, EnvironmentConfigurationException {
        return new LocalProductEssServiceBuilder(
                pEveServiceId,
                ServiceFactory.toServiceType(pServiceType),
                aESSCommunicationManager.listProductService(
                        pEveServiceId.getIdWithoutPrefix(),
                        pServiceLink));
    }

    /**
     * Only a cached LocalSoftwareEssService with a track link can yield a replacement; null is
     * returned when there is no such entry, no link, or the track lists no services. The best
     * listed candidate by compareServices is then fetched with listSoftwareService, using its own
     * link and true as the last argument.
     */
    private ECSSoftwareServiceRepresentation getServiceFromTrack(ServiceIdImpl pServiceId)
            throws EntityNotFoundException, BadRequestException, AuthorizationException,
            IllegalStateException, DeniedAccessException, IOException,
            EntityObsoleteException,
            EnvironmentConfigurationException {
        aLogger.info("Trying with track link");
        EssService lExistingEssService = aLocalServiceStorage.get(pServiceId);
        if (lExistingEssService != null && lExistingEssService instanceof LocalSoftwareEssService) {
            Link lTrackLink = ((LocalSoftwareEssService) lExistingEssService).getTrackLink();
            // A cached software service without a track link ends the fallback at once, so the
            // caller rethrows its original error.
            if (lTrackLink == null) {
                aLogger.info("No track link in local software service");
                return null;
            }
            List<ECSSoftwareServiceInfoRepresentation> lSwRepl =
                    aESSCommunicationManager.getTrackInfoList(pServiceId.getIdWithoutPrefix(),
                            lTrackLink);
            // An empty track list also ends the fallback with null.
            if (lSwRepl.isEmpty()) {
                aLogger.info("No services found from track link");
                return null;
            }
            // The cached meta service key and release state are the reference that the candidates
            // are ranked against.
            final String lLocalMetaServiceKey = ((LocalSoftwareEssService) lExistingEssService).getMetaServiceKey();
            final ReleaseState lLocalReleaseState = ((LocalSoftwareEssService) lExistingEssService).getReleaseState();

            // Sorting in place with compareServices puts the preferred candidate first, because a
            // negative result orders the first argument earlier.
            Collections.sort(lSwRepl, (pRepl1, pRepl2) -> compareServices(
                    lLocalMetaServiceKey,
                    pRepl1.getMetaServiceKey(),
                    pRepl2.getMetaServiceKey(),
                    lLocalReleaseState,
                    pRepl1.getReleaseState(),
                    pRepl2.getReleaseState()));

            // The list is non-empty here, so index 0 always exists and holds the top-ranked
            // candidate.
            ECSSoftwareServiceInfoRepresentation lServiceRepl = lSwRepl.get(0);
            aLogger.info(String.format("Selected service from track link: '%s'", lServiceRepl.getName()));
            final ReleaseState lReleaseState = lLocalReleaseState;
            aLogger.info(String.format("Old MetaServiceKey: '%s', ReleaseState: '%s', SoftwareVersion: '%s'",
                    lLocalMetaServiceKey,
                    (lReleaseState == null) ? "None" : lReleaseState.name(),
                    lExistingEssService.getSoftwareRevision()));
            aLogger.info(String.format("New MetaServiceKey: '%s', ReleaseState: '%s', SoftwareVersion: '%s'",
                    lServiceRepl.getMetaServiceKey(),
                    lServiceRepl.getReleaseState().name(),
                    lServiceRepl.getSoftwareVersion()));

            // The candidate's own link is used rather than the original service link, while the id
            // stays that of the requested service.
            ECSSoftwareServiceRepresentation lSoftwareService =
                    aESSCommunicationManager.listSoftwareService(
                            pServiceId.getIdWithoutPrefix(),
                            lServiceRepl.getLink(), true);
            return lSoftwareService;
        } else {
            aLogger.info("No local software service found");
            return null;
        }
    }

    /**
     * Comparator for track candidates, where a negative result means the first (master) candidate
     * ranks higher. A candidate that shares the local meta service key beats one that does not;
     * when both or neither share it, release state decides. Example: local key K with state TEST,
     * master (K, OTHER), slave (J, RELEASED): only the master shares the key, so the result is -1
     * and the master sorts first despite its weaker state.
     */
    protected int compareServices(String pLocalMetaServiceKey,
            String pMasterMetaServiceKey,
            String pSlaveMetaServiceKey,
            ReleaseState pLocalReleaseState,
            ReleaseState pMasterReleaseState,
            ReleaseState pSlaveReleaseState) {

        if (pMasterMetaServiceKey.equals(pLocalMetaServiceKey)
                && pMasterMetaServiceKey.equals(pSlaveMetaServiceKey)) {
            return getBestReleaseState(pLocalReleaseState,
                    pMasterReleaseState,
                    pSlaveReleaseState);
        } else if (pMasterMetaServiceKey.equals(pLocalMetaServiceKey)) {
            return -1;
        } else if (pSlaveMetaServiceKey.equals(pLocalMetaServiceKey)) {
            return 1;
        } else {
            return getBestReleaseState(pLocalReleaseState, pMasterReleaseState, pSlaveReleaseState);
        }

    }

    /**
     * Ranks by release state: a state equal to the local one wins first, equal candidate states
     * tie, and otherwise RELEASED ranks above TEST and TEST above OTHER. Example: local TEST,
     * master RELEASED, slave OTHER: neither equals the local state, they differ, and a RELEASED
     * master gives -1. A TEST master against a RELEASED slave gives 1, so the slave ranks first.
     */
    private int getBestReleaseState(ReleaseState pLocalReleaseState,
            ReleaseState pMasterReleaseState,
            ReleaseState pSlaveReleaseState) {
        // A null local state matches neither candidate, because equals with null is false, so the
        // ranking falls through to the fixed order.
        if (pMasterReleaseState.equals(pLocalReleaseState)) {
            return -1;
        } else if (pSlaveReleaseState.equals(pLocalReleaseState)) {
            return 1;
        } else if (pMasterReleaseState.equals(pSlaveReleaseState)) {
            return 0;
        } else {
            // Any state outside these three cases leaves the switch and reaches the final return
            // 0, so the pair is treated as equal.
            switch (pMasterReleaseState) {
                case RELEASED:
                    return -1;
                case TEST:
                    return pSlaveReleaseState.equals(ReleaseState.OTHER) ? -1 : 1;
                case OTHER:
                    return 1;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Sends the translated identifiers to the predownload endpoint. A rejected request is logged
     * and swallowed, giving an empty list; I/O and authorization errors are rethrown as they are;
     * not-logged-in and denied-access errors become BackendCommunicationException.
     */
    private List<RemoteEssService> predownloadEssServices(Map<String, String> pAllValues)
            throws BackendCommunicationException, AuthorizationException, IOException {
        List<ECSSoftwareServiceRepresentation> lServiceRepresentations;
        IdentifierValidator.isIdentifierListValid(IdentifierValidator.UseCase.PRE_DOWNLOAD, pAllValues);
        aLogger.info("ESS service predownload using: " + pAllValues);
        try {
            lServiceRepresentations = aESSCommunicationManager.predownloadMatch(pAllValues);
            return ServiceFactory.createServices(lServiceRepresentations);
        } catch (BadRequestException e) {
            // After this log, execution falls through to the empty list, so a rejected predownload
            // does not fail the caller.
            aLogger.error(DownloadErrorCodes.EC_A6_00C,
                    "Invalid/insufficient identifier information when searching for services: "
                            + e.getMessage(),
                    e);
        } catch (IOException e) {
            aLogger.error(
                    "IOException from plugin id: com.velnenor.cs.ma.download"
                            + ", IOException when matching services against the ESS backend.");
            throw e;
        } catch (AuthorizationException e) {
            aLogger.error(
                    "AuthorizationException from plugin id: com.velnenor.cs.ma.download"
                            + ", authentication failed when matching services against the ESS backend.");
            throw e;
        } catch (IllegalStateException e) {
            throw new BackendCommunicationException("com.velnenor.cs.ma.download",
                    "User is not logged in against the ESS backend.", e);
        } catch (DeniedAccessException e) {
            throw new BackendCommunicationException("com.velnenor.cs.ma.download",
                    "Access is denied when matching services against the ESS backend.", e);
        }

        return Collections.emptyList();
    }

    /**
     * Same error handling as predownloadEssServices, but the backend also returns a device
     * problem, which is translated into ClientDeviceProblem alongside the services.
     */
    private ServiceMatchResult matchEssServices(Map<String, String> pAllValues)
            throws BackendCommunicationException, IOException, AuthorizationException {
        ECSMatchResult lServiceRepl = null;
        String lErrorPrefix = "ESS serverside service match";
        IdentifierValidator.isIdentifierListValid(IdentifierValidator.UseCase.MATCH, pAllValues);
        aLogger.info(lErrorPrefix + " using: " + pAllValues);
        try {
            lServiceRepl = aESSCommunicationManager.match(pAllValues);
            return new ServiceMatchResult(ServiceFactory.createServices(lServiceRepl
                    .getAbstractServices()), ClientDeviceProblem.translate(lServiceRepl.getDeviceProblem()));
        } catch (BadRequestException e) {
            aLogger.error(DownloadErrorCodes.EC_A6_00C,
                    "Invalid/insufficient identifier information when searching for services: "
                            + e.getMessage(),
                    e);
        } catch (IOException e) {
            aLogger.error(
                    "IOException from plugin id: com.velnenor.cs.ma.download"
                            + ", IOException matching services against the ESS backend.");
            throw e;
        } catch (AuthorizationException e) {
            aLogger.error(
                    "AuthorizationException from plugin id: com.velnenor.cs.ma.download"
                            + ", authentication failed when matching services against the ESS backend.");
            throw e;
        } catch (IllegalStateException e) {
            throw new BackendCommunicationException("com.velnenor.cs.ma.download",
                    "User is not logged against the ESS backend.", e);
        } catch (DeniedAccessException e) {
            throw new BackendCommunicationException("com.velnenor.cs.ma.download",
                    "Access is denied when matching services against the ESS backend.", e);
        }
        // Reached only after a logged BadRequestException, so a rejected match gives an empty
        // ServiceMatchResult instead of an error.
        return new ServiceMatchResult();
    }

    /**
     * Downloads first, then builds the local service with both the file infos and the list of
     * incomplete files. A user cancel is rethrown only after the build, so a cancelled download is
     * never added to or saved in the local service storage.
     */
    private EssService addLocalServiceFiles(LocalServiceBuilder pServiceToAdd,
            ProgressMonitor pProgressMonitor) throws ESSException, IOException,
            DownloadFileException {
        DownloadServiceFileResult lDownloadServiceFileResult =
                populateServiceFile(pProgressMonitor, pServiceToAdd.getFileResources(),
                        aLocalServiceStorage.getLocalFileStorage());
        LocalServiceBuilder lSetServiceFileInfoList =
                pServiceToAdd
                        .serviceFileInfoList(lDownloadServiceFileResult.getServiceFileInfoList());
        LocalEssService lLocalService =
                lSetServiceFileInfoList
                        .incompleteList(lDownloadServiceFileResult.getIncompleteList()).build();

        // The builder has already been filled at this point, but a cancel stops the call before
        // anything reaches local storage.
        if (lDownloadServiceFileResult.getException() != null) {
            throw lDownloadServiceFileResult.getException();
        }

        // Reached only when neither a cancel nor an exception occurred, so each stored service
        // comes from a download call that finished normally.
        aLocalServiceStorage.add((EssService) lLocalService);
        aLocalServiceStorage.save();
        return (EssService) lLocalService;
    }

    /**
     * Carries the outcome of populateServiceFile, so that a user cancel can be reported after the
     * file lists are built instead of discarding them; the exception is null when no cancel
     * happened.
     */
    class DownloadServiceFileResult {

        private List<ServiceFileInfo> aServiceFileInfoList;

        private List<String> aIncompleteFiles;

        private UserCanceledException aException;

        public DownloadServiceFileResult(List<ServiceFileInfo> pServiceFileInfoList,
                List<String> pIncompleteFiles,
                UserCanceledException pException) {
            this.aException = pException;
            this.aServiceFileInfoList = pServiceFileInfoList;
            this.aIncompleteFiles = pIncompleteFiles;
        }

        public UserCanceledException getException() {
            return aException;
        }

        public List<ServiceFileInfo> getServiceFileInfoList() {
            return aServiceFileInfoList;
        }

        public List<String> getIncompleteList() {
            return aIncompleteFiles;
        }
    }

    /**
     * Works in two passes over the resources. The first fetches a chunk list for each file that
     * local storage lacks or holds incomplete and queues it for download; the second reads storage
     * again after the download, recording a ServiceFileInfo for each file present and the file
     * name of each one still incomplete. Example: three resources, one already complete, one
     * downloaded, one cut short by a cancel: each one storage knows gets a file info, and only the
     * third is listed as incomplete.
     */
    private DownloadServiceFileResult populateServiceFile(ProgressMonitor pProgressMonitor,
            List<FileResource> pRequiredFileResources,
            FileStorage pLocalFileStorage)
            throws EntityNotFoundException, IOException, BadRequestException,
            MalformedURLException, DownloadFileException, AuthorizationException,
            IllegalStateException, DeniedAccessException {

        // Collects every resource, including those skipped because they are already complete, so
        // the second pass covers all of them.
        List<FileResource> lSelectedFiles = new ArrayList<>();
        List<DownloadableEveFileInfo> lEveFileInfoList = new ArrayList<>();

        UserCanceledException lUserCancel = null;

        for (FileResource lFileResource : pRequiredFileResources) {
            Long lFileContentIdLong = lFileResource.getContentId();
            FileContentId lFileContentId = new FileContentId(lFileContentIdLong);
            lSelectedFiles.add(lFileResource);
            String lFileName = lFileResource.getName();
            FileInfo lFileInfo = pLocalFileStorage.getFileInfo(lFileContentId);

            // A complete file is reused by content id; an absent or incomplete one gets a fresh
            // chunk list and is handed to the download manager.
            if (lFileInfo == null || !lFileInfo.isComplete()) {

                // May wait in 15-second rounds while the backend still prepares the chunk list,
                // and may throw UserCanceledException from waitWithCancelCheck; that cancel is not
                // caught here, unlike a cancel during the download.
                ECSFileChunkListRepresentation lFileChunkList = getChunkListWithRetries(
                        aESSCommunicationManager, lFileResource, pProgressMonitor);
                String lEveFileKey = lFileResource.getFileKey();
                String lChunkListHash = lFileChunkList.getContentMD5();

                // Both checksums arrive as hex strings and are decoded to bytes: the whole-file
                // MD5 from the resource and the chunk-list MD5 from the backend.
                byte[] lMD5Checksum = ByteUtils.decodeHex(lFileResource
                        .getMD5Checksum().orElse(null));
                byte[] lChunkListHashBytes = ByteUtils.decodeHex(lChunkListHash);
                // A resource without a size is passed on with size 0.
                long lFileSize = lFileResource.getSize() != null ? lFileResource.getSize() : 0;

                List<FilePartInfo> lChunkList = new ArrayList<>();
                // Each chunk becomes a FilePartInfo with its URL, size and decoded MD5; a
                // malformed href throws MalformedURLException out of this method.
                for (ECSFileChunkRepresentation lChunk : lFileChunkList.getFiles()) {
                    Link lChunkLink = lChunk.getLink();
                    byte[] lChunkHashBytes = ByteUtils.decodeHex(lChunk.getContentMD5());
                    URL lChunkUrl = new URL(lChunkLink.getHref());
                    lChunkList.add(new FilePartInfo(lChunkUrl, lChunk.getSize(), lChunkHashBytes));
                }
                DownloadableEveFileInfo lEveFileInfo = new DownloadableEveFileInfo(
                        lFileContentId, lChunkList, lFileResource.getFileId(),
                        lEveFileKey, lFileName, lFileResource.getFileVersion(),
                        lFileSize, lChunkListHashBytes, lMD5Checksum,
                                lFileResource.isGzipped());
                lEveFileInfoList.add(lEveFileInfo);
            } else {
                aLogger.debug("File : " + lFileContentId + " : " + lFileName
                        + " already available locally, skipping it.");
            }
        }

        // When every file is already complete, no download starts and the result comes from local
        // storage alone.
        if (!lEveFileInfoList.isEmpty()) {
            try {
                aFileDownloadManager.downloadFilesAndWait(lEveFileInfoList,
                        pProgressMonitor);
            } catch (UserCanceledException e) {
                aLogger.info("Download was cancelled by user.");
                // The cancel is kept rather than thrown, so the file lists below are still built;
                // addLocalServiceFiles throws it afterwards.
                lUserCancel = e;
            } catch (DownloadFileException e) {
                // A download failure is reported to event listeners as a lost connection before it
                // propagates.
                postEvent(ConnectionEventBuilder.createOfflineEvent(
                        OfflineEvent.Cause.Connection_Lost));
                throw e;
            }
        }

        List<ServiceFileInfo> lServiceFileInfos = new ArrayList<>();
        List<String> lIncompleteFiles = new ArrayList<>();

        for (FileResource lFileResource : lSelectedFiles) {
            Long lFileContentIdLong = lFileResource.getContentId();
            FileContentId lFileContentId = new FileContentId(lFileContentIdLong);
            FileInfo lFileInfo = pLocalFileStorage.getFileInfo(lFileContentId);

            // A file that storage does not know at all gets no ServiceFileInfo but is still listed
            // as incomplete.
            if (lFileInfo != null) {
                ServiceFileInfo lServiceFileInfo =
                        createServiceFileInfo(lFileInfo, lFileResource);
                lServiceFileInfos.add(lServiceFileInfo);
            }
            // Incomplete entries are named by FileContentId.toFileName, not by the resource's own
            // name.
            if (lFileInfo == null || !lFileInfo.isComplete()) {
                lIncompleteFiles.add(lFileContentId.toFileName());
            }
        }

        return new DownloadServiceFileResult(lServiceFileInfos, lIncompleteFiles, lUserCancel);
    }

    /**
     * Repeats the chunk list request until it succeeds. Only the STILL_PROCESSING reason leads to
     * a wait and a retry; every other not-found reason and every other exception propagates at
     * once. There is no retry cap, so the loop ends only on success, another error or a cancel.
     */
    private ECSFileChunkListRepresentation getChunkListWithRetries(
            CommunicationManager pCommManager,
            FileResource pFileResource, ProgressMonitor pProgressMonitor)
            throws EntityNotFoundException, BadRequestException, AuthorizationException,
            DeniedAccessException, IOException {
        ECSFileChunkListRepresentation lFileChunkList = null;
        while (lFileChunkList == null) {
            try {
                lFileChunkList = pCommManager.getFileChunkList(pFileResource.getLink());
            } catch (EntityNotFoundException e) {
                // Each retry waits up to 15 seconds in waitWithCancelCheck before the next
                // request.
                if (EntityNotFoundException.Reason.STILL_PROCESSING.equals(e.getReason())) {
                    aLogger.debug("File chunk list is still processing, waiting to retry");
                    waitWithCancelCheck(pProgressMonitor);
                } else {
                    throw e;
                }
            }
        }
        return lFileChunkList;
    }

    /**
     * Sleeps NR_OF_SLEEPS_LIMIT times for CANCEL_CHECK_INTERVAL ms each, checking the monitor
     * before each sleep. A cancel and an interruption both end the wait with
     * UserCanceledException.
     */
    private void waitWithCancelCheck(ProgressMonitor pProgressMonitor) {
        int i = 0;
        while (i < NR_OF_SLEEPS_LIMIT) {
            if (pProgressMonitor.isCanceled()) {
                String lMessage = "User cancelled while waiting to retry fetching of file chunk list";
                aLogger.debug(lMessage);
                throw new UserCanceledException(lMessage);
            }
            try {
                Thread.sleep(CANCEL_CHECK_INTERVAL);
                i++;
            } catch (InterruptedException ex) {
                String lMessage = "Interrupted while waiting to retry fetching of file chunk list, treating it as"
                        + " user cancel";
                aLogger.warn(lMessage);
                // Thread.sleep clears the interrupted status when it throws, so the status is set
                // again here before the cancel exception is thrown, leaving it visible to code
                // further up.
                Thread.currentThread().interrupt();
                throw new UserCanceledException(lMessage);
            }
        }

    }

    /**
     * Combines identity fields from the resource (name, id, key, version) with what storage
     * recorded about the stored file (content id, compressed and uncompressed sizes, compression
     * flag and storage directory).
     */
    private static ServiceFileInfo createServiceFileInfo(FileInfo pFileInfo,
            FileResource pFileResource) {
        String lFileName = pFileResource.getName();
        String lFileId = pFileResource.getFileId();
        String lFileKey = pFileResource.getFileKey();
        String lFileVersion = pFileResource.getFileVersion();
        ServiceFileInfo lServiceFileInfo =
                new ServiceFileInfo(pFileInfo.getFileContentId(), lFileId, lFileKey, lFileName,
                        lFileVersion, pFileInfo.getCompressedSize(),
                        pFileInfo.getUncompressedSize(),
                        pFileInfo.isUncompressed());
        lServiceFileInfo.setLocalStoragePath(pFileInfo.getLocalStorageDir());
        return lServiceFileInfo;
    }

    /**
     * Both product and software properties carry the sum of all file resource sizes; product
     * services have no software components and pass null.
     */
    private static ServiceProperties getProductServiceProperties(
            ECSProductServiceRepresentation pRemoteService) {
        List<FileResource> lFileResources = pRemoteService.getFileResources();
        long lServiceSize = getFileResourceSize(lFileResources);
        return new ServiceProperties(lServiceSize, null, lFileResources);
    }

    private static ServiceProperties getSoftwareServiceProperties(
            ECSSoftwareServiceRepresentation pRemoteService) {
        List<SoftwareComponent> lSoftwareComponents = pRemoteService.getSoftwareComponents();
        List<FileResource> lFileResources = pRemoteService.getFileResources();
        long lServiceSize = getFileResourceSize(lFileResources);
        return new ServiceProperties(lServiceSize, lSoftwareComponents, lFileResources);
    }

    /**
     * Sums the resource sizes; for example, sizes 100 and 250 give 350, and an empty list gives 0.
     */
    private static long getFileResourceSize(List<FileResource> pFileResources) {
        long lServiceSize = 0;
        for (FileResource lFileResource : pFileResources) {
            lServiceSize += lFileResource.getSize();
        }
        return lServiceSize;
    }

    /**
     * Returns an empty list without any request when no communication manager is set. It passes
     * the full id string from getAsString with true as the last argument, whereas the synchronize
     * paths use getIdWithoutPrefix. Not-found errors keep their cause and missing-resource detail;
     * every other failure is wrapped without a cause.
     */
    private List<SoftwareComponent> getSoftwareComponents(RemoteSoftwareEssService pRemoteService)
            throws BackendCommunicationException {
        List<SoftwareComponent> lSoftwareComponents = new ArrayList<>();
        if (aESSCommunicationManager != null) {
            try {
                String lServiceId = pRemoteService.getId().getAsString();
                ECSSoftwareServiceRepresentation lServiceInfo =
                        aESSCommunicationManager.listSoftwareService(lServiceId,
                                pRemoteService.getServiceLink(), true);
                lSoftwareComponents = lServiceInfo.getSoftwareComponents();
            } catch (EntityNotFoundException e) {
                String lErrorMessage = "Could not get information about the service: " + e.getMessage() + ",";
                lErrorMessage = createMissingResourceMessage(e, lErrorMessage);
                aLogger.debug(lErrorMessage);
                throw new BackendCommunicationException("com.velnenor.cs.ma.download", lErrorMessage, e);
            } catch (Exception e) {
                String lErrorMessage = "Could not get information about the service" + e;
                aLogger.debug(lErrorMessage);
                throw new BackendCommunicationException("com.velnenor.cs.ma.download", lErrorMessage);
            }
        }
        return lSoftwareComponents;
    }

    /**
     * Looks up the ProductRepository OSGi service on each call, through a lookup utility built
     * from this class; findUpdates calls it only when no product metadata was supplied.
     */
    ProductRepository getProductRepo() {
        Class<RemoteServiceRepoImpl> lDownloadClazz = RemoteServiceRepoImpl.class;
        OSGiServiceLookUpUtil lLookUpUtil = new OSGiServiceLookUpUtil(lDownloadClazz);
        return lLookUpUtil.getService(ProductRepository.class);
    }

    /**
     * Events are dropped without notice when no EventService is registered; connection events are
     * also logged with their type.
     */
    private void postEvent(AbstractEvent pEvent) {
        EventService lEventService = getEventService();
        if (lEventService != null) {
            if (pEvent instanceof AbstractConnectionEvents) {
                aLogger.info("Sending " + ((AbstractConnectionEvents) pEvent).getType() + " Event");
            }
            lEventService.postEvent(pEvent);
        }
    }

    /**
     * Resolves the EventService from this class's bundle context on each call, so no reference is
     * kept between events.
     */
    private EventService getEventService() {
        Bundle lBundle = FrameworkUtil.getBundle(getClass());
        BundleContext lBundleContext = lBundle.getBundleContext();
        OSGiServiceLookUpUtil lLookUpUtil = new OSGiServiceLookUpUtil(lBundleContext);
        return lLookUpUtil.getService(EventService.class);
    }

    /**
     * Same bundle-context lookup as getEventService, used only by getSecurityStateType.
     */
    private SecurityStateStorage getSecurityStateStorage() {
        Bundle lBundle = FrameworkUtil.getBundle(getClass());
        BundleContext lBundleContext = lBundle.getBundleContext();
        OSGiServiceLookUpUtil lLookUpUtil = new OSGiServiceLookUpUtil(lBundleContext);
        return lLookUpUtil.getService(SecurityStateStorage.class);
    }

    /**
     * Called once per findUpdates; when the result is empty, findUpdates leaves SecurityStateType
     * out of the identifier map.
     */
    private Optional<SecurityStateType> getSecurityStateType(final String pSecurityStateValue) {
        SecurityStateStorage lSecurityStateStorage = getSecurityStateStorage();
        return lSecurityStateStorage.getSecurityStateType(pSecurityStateValue);
    }
}

/*
 * Connects the client to the ESS backend through a CommunicationManager to find update services
 * for a device, search services, read service details, and synchronize services and their files
 * into the shared LocalServiceStorage. findUpdates turns device identifiers into an ESS key map
 * and resolves the TAC, security-state type and product. It then runs either a match or a
 * predownload request and narrows the result to software-update services of the highest Android
 * version. Synchronization fetches a service's properties into a LocalServiceBuilder, falling back
 * to another service on the same track when the backend reports a software service as gone, then
 * downloads missing file chunks through the FileDownloadManager and adds and saves the built
 * service. Backend failures become ServiceSynchronizationException or
 * BackendCommunicationException with numeric codes; some also remove the service from local
 * storage, and getServiceInfo also posts a DeniedAccessEvent.
 */
package com.velnenor.cs.ma.download;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.servicelogic.SimLockCustomizedProperty;
import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ess.shared.service.ServiceCategory;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.generic.filedownload.FilePartInfo;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.ma.client.api.device.DeviceMatchResult;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductMetadata;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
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
import com.velnenor.cs.ma.domain.service.ServiceBlocker;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceIdImpl;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.domain.util.SubsequentActivationChecker;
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
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceException;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.FileInfo;
import com.velnenor.cs.ma.fc.domain.service.RemoteEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteProductEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.fc.domain.service.ServiceUserAccessInfo;
import com.velnenor.cs.ma.fc.domain.util.BlockerChecker;
import com.velnenor.cs.ma.localstorage.service.FileStorage;
import com.velnenor.cs.ma.localstorage.service.LocalProductEssService;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma.localstorage.service.builder.LocalProductEssServiceBuilder;
import com.velnenor.cs.ma.localstorage.service.builder.LocalServiceBuilder;
import com.velnenor.cs.ma.localstorage.service.builder.LocalSoftwareEssServiceBuilder;
import com.velnenor.cs.ma3.serviceclient.core.service.ServiceMatchResult;
import com.velnenor.cs.ma3.serviceclient.core.service.state.identification.DeviceMatcher;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.communication.manager.ContentDistCommunicationConfiguration;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.CommunicationException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.ESSException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.exception.EntityObsoleteException;
import com.velnenor.swup.ecs.communication.api.exception.EnvironmentConfigurationException;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.ECSMatchResult;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkListRepresentation;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkRepresentation;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;
import com.velnenor.swup.network.httpclient.CommunicationClientFactory;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 
 * {@link RemoteServiceRepo} Implementation
 */
class RemoteServiceRepoImpl implements RemoteServiceRepo {
	/**
	 * Message texts for ServiceSynchronizationException: SERVICE_NOT_ACCESSIBLE_ANYMORE is the
	 * base text in getServiceInfo and the fallback in translateEntityNotFound,
	 * SERVICE_FILE_CORRUPT covers both the chunking and the file-size reason, and
	 * SERVICE_RESOURCE_MISSING covers the missing-resource reason.
	 */
	private static final String SERVICE_NOT_ACCESSIBLE_ANYMORE     = "The service isn't accessible anymore.";
	private static final String SERVICE_FILE_CORRUPT               = "File corrupt, contact support.";
	private static final String SERVICE_RESOURCE_MISSING           = "Missing resource in service";
	private static final LoggerInterface aLogger                    = LoggingHandler.createLogger();
	/**
	 * Pause between cancel checks in waitWithCancelCheck, so a cancel request is noticed within
	 * about 3 seconds.
	 */
	private static final int CANCEL_CHECK_INTERVAL = 3000;        // ms
	/**
	 * Sleeps per waiting round: 5 × 3000 ms gives the 15 seconds each STILL_PROCESSING retry waits
	 * before the chunk list is requested again.
	 */
	private static final int NR_OF_SLEEPS_LIMIT = 5;              // 15 sec.
	/**
	 * Used only by populateServiceFile, which hands it every file still missing locally in one
	 * batch.
	 */
	private final FileDownloadManager aFileDownloadManager;
	/**
	 * Shared local cache of services and their files. Many backend failures remove the affected
	 * service id from it, and addLocalServiceFiles adds and saves newly synchronized services.
	 */
	private final LocalServiceStorage aLocalServiceStorage;
	/**
	 * May be null. findUpdates, the identifier-based findServices and getSoftwareComponents treat
	 * null as the backend being switched off and return empty results; findEssServices throws
	 * through checkCommunicationManager; the remaining methods use it directly.
	 */
	private CommunicationManager aESSCommunicationManager;
	/**
	 * Constructs an RemoteServiceRepoImpl instance.
	 * 
	 * @param pDownloadManager The FileDownloadManager to use.
	 * @param pLocalServiceStorage The LocalServiceStorage to use.
	 * @param pESSCommunicationManager The CommunicationManager to use.
	 */
	public RemoteServiceRepoImpl(FileDownloadManager pDownloadManager, LocalServiceStorage pLocalServiceStorage, CommunicationManager pESSCommunicationManager )
	{
		// Collaborators are stored as given; a null communication manager is accepted here.
		aFileDownloadManager = pDownloadManager;
		aLocalServiceStorage = pLocalServiceStorage;
		aESSCommunicationManager = pESSCommunicationManager;
	}
	/**
	 * Returns an empty MatchingUpdateServices when the communication manager is null, or when no
	 * metadata is given and no product can be resolved. In predownload mode it also does so when
	 * TAC8 gave no TAC, or when the TAC is a prototype and isSSTProtoType returns null. Otherwise
	 * the backend is asked, the results go through findServicesFiltered, and ServiceFactory builds
	 * the result.
	 */
	@Override
	public MatchingUpdateServices findUpdates(ProductMetadata pProductMetaData, Collection<Identifier> pIdentifiers, boolean pPredownload, boolean pIsServiceFilteringDisabled, String pCategoryFilter)
			 throws BackendCommunicationException,
			 IOException ,
			AuthorizationException{

		// Filled by exactly one of the predownload or match branches before findServicesFiltered
		// reads it.
		Collection<RemoteEssService> vEssServices;
		// get the identifier map for the ESS match
		final Map<String, String> vIdKeyValueMap = this.translateIdentifiersForEss(pIdentifiers);
		// Stays null when TAC8 rejects the value; a null TAC stops predownload and is passed as-is
		// to DeviceMatcher.
		TAC8							vTac = null;
		try
		{
			vTac = new TAC8(vIdKeyValueMap.get("TAC"));
		}
		catch(IllegalArgumentException vIAException)
		{
			// A rejected TAC is only logged at debug level; the method goes on with a null TAC.
			aLogger.debug("Tac value is invalid: {}", vIAException.getMessage());
		}
		// Verify the security-state.
		final String vSecurityState = vIdKeyValueMap.get("SecurityState");
		Optional<SecurityStateType> vSecurityStateType = this.getSecurityStateType(vSecurityState);
		if (vSecurityStateType.isEmpty())
		{
			aLogger.debug("Could not find a security-state type for name {}", vSecurityState);
		}
		else
		{
			aLogger.debug("Found security-state type {} for name {}", vSecurityStateType.get().getKey().getValue(), vSecurityState);
			vIdKeyValueMap.put("SecurityStateType", vSecurityStateType.get().getKey().getValue());
		}
		// Caller-supplied metadata wins; only when it is null is the product derived from the TAC
		// and the model.
		ProductMetadata vProductMetadata = pProductMetaData;
		if(vProductMetadata == null)
		{
			DeviceMatcher vMatcher = new DeviceMatcher(getProductRepo());
			String vModel = vIdKeyValueMap.get("Model");
			// An empty or missing Model identifier becomes a null ModelName, so DeviceMatcher gets
			// null instead of an empty name.
			ModelName vModelName = (vModel != null && !vModel.isEmpty()) ? new ModelName(vModel) : null;
			DeviceMatchResult vProductAndModelMatchResult = vMatcher.match(vTac, vModelName);
			Optional<Product> vProduct = vProductAndModelMatchResult.getProduct();
			// Without a product there is no ESS product id to send, so the call ends here with an
			// empty result.
			if(!vProduct.isPresent())
			{
				aLogger.warn(String.format("Could not resolve product for the following ModelName: %s, Skipping findUpdates",vModelName));
				return new MatchingUpdateServices();
			}
			vProductMetadata = vProduct.get().getMetadata();
		}
		ClientDeviceProblem vDeviceProblem = null;
		Map<RemoteSoftwareEssService, List<SoftwareComponent>> vServicesMapFiltered;
		// A null manager means no backend, so no match is attempted.
		if (aESSCommunicationManager != null)
		{
			// The ESS product id goes into the identifier map so both the predownload and the
			// match request carry it.
			vIdKeyValueMap.put("ProductObjectId", vProductMetadata.getEssProductId());
			if (pPredownload)
			{
			    // Predownload needs a TAC; a missing or rejected one ends the call with an empty
			    // result.
			    if(vTac == null)
				{
					aLogger.debug("Tac is mandatory for predownload, returning empty match.");
					return new MatchingUpdateServices();
				}
			    // isSSTProtoType returns a Boolean that can be null. Only null combined with a
			    // prototype TAC stops predownload: a prototype TAC goes on only with a non-null
			    // value, and a non-prototype TAC goes on regardless.
			    Boolean vPrototype = SecurityStateUtil.isSSTProtoType(vSecurityStateType);
			    if(vPrototype == null && vTac.isPrototype())
			    {
				    aLogger.debug("For prototype devices security state is mandatory for predownload.");
				    return new MatchingUpdateServices();				    
			    }
				// Predownload yields no device problem, so vDeviceProblem stays null on this path.
				vEssServices = this.predownloadEssServices(vIdKeyValueMap);
			}
			else
			{
				// The match path returns services with blockers and subsequent-activation flags
				// already set, plus any device problem the backend reported.
				final ServiceMatchResult vMatchResult =  this.matchEssServices(vIdKeyValueMap);
				vEssServices = vMatchResult.getServices();
				vDeviceProblem = vMatchResult.getClientDeviceProblem();
			}
			// This call also removes Android-version-blocked services from vEssServices in place.
			vServicesMapFiltered = this.findServicesFiltered(vEssServices);
			// ServiceFactory gets the caller's original identifiers, not the translated map.
			return ServiceFactory.createMatchingUpdates(pPredownload, pIdentifiers, vServicesMapFiltered, vDeviceProblem, pIsServiceFilteringDisabled, pCategoryFilter);
		}
		else
		{
			return new MatchingUpdateServices();
		}		
	}
	
	/**
	 * Filters the given ESS services down to SU/SUCE/SUCR services of the highest android version.
	 * @param pEssServices
	 * 
	 * @return map of the remaining services to their software components.
	 * 
	 * @throws BackendCommunicationException 
	 */
	protected Map<RemoteSoftwareEssService, List<SoftwareComponent>> findServicesFiltered(Collection<RemoteEssService> pEssServices) throws BackendCommunicationException
	{	
		// The logged count includes services that the following steps drop.
		aLogger.debug("Found " + pEssServices.size() + " ESS service(s).");
		final Map<RemoteSoftwareEssService, List<SoftwareComponent>> vSoftwareEssTable = new HashMap<>();
		// Blocked services are collected first and removed afterwards, because standard
		// collections such as ArrayList throw ConcurrentModificationException when changed while a
		// stream walks them. The removal changes the caller's collection.
		List<RemoteEssService> vServicesNotValid = pEssServices.stream().filter(pRemoteService -> pRemoteService.getBlockers().contains(ServiceBlocker.ANDROID_VERSION_BLOCKED)).toList();
		pEssServices.removeAll(vServicesNotValid);
		
		// Zero means no INTERMEDIATE or TARGET service with a numeric Android version was found;
		// in that case the version filter below is skipped and every software-update service is
		// kept.
		int vHighestAndroidVersion = 0;
		for (RemoteEssService vEssService : pEssServices)
		{
			// The first pass only finds the highest version, because filtering needs it before any
			// service is judged.
			vHighestAndroidVersion = this.checkHighestAndroidVersion(vEssService, vHighestAndroidVersion);
		}
		for (RemoteEssService vEssService : pEssServices)
		{
			// Only the four software-update logic types pass; product services and other software
			// logic types are dropped here.
			if (!ServiceFactory.isLogicType(vEssService.getLogicType(), LogicType.SOFTWARE_UPDATE, LogicType.CR_SOFTWARE_UPDATE, LogicType.SOFTWARE_UPDATE_CONTENT_ERASE, LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH))
			{
				aLogger.debug("Not a SU/SUCE/SUCR service, ignoring");
				continue;
			}
			// Example: services at TARGET "12", INTERMEDIATE "13", and NA with a null version give
			// a highest version of 13. Only a service whose version string is exactly "13"
			// survives; the NA service is dropped too, since null never equals "13".
			if (vHighestAndroidVersion > 0 && !String.valueOf(vHighestAndroidVersion).equals(vEssService.getAndroidVersion()))
			{
				aLogger.debug("Not latest android version, ignoring service");
				continue;
			}
			// The cast assumes services of these logic types are RemoteSoftwareEssService
			// instances; any other class throws ClassCastException here.
			final RemoteSoftwareEssService vSoftwareEssService = (RemoteSoftwareEssService) vEssService;
			// Each kept service costs one listSoftwareService request through
			// getSoftwareComponents, and a failure there aborts the whole filter with
			// BackendCommunicationException.
			vSoftwareEssTable.put(vSoftwareEssService, this.getSoftwareComponents(vSoftwareEssService));
		}

		return vSoftwareEssTable;
	}
	
	/**
	 * Returns the larger of pCurrentVersion and the service's Android version, counting the
	 * service only when its update type is INTERMEDIATE or TARGET. For example, current 12 with a
	 * TARGET service at "13" gives 13, while an NA service at "14" or a TARGET service at "abc"
	 * leaves 12.
	 */
	private int checkHighestAndroidVersion(RemoteEssService pEssService,  int pCurrentVersion)
	{
		try
		{
			// If there is type other than Target or Intermediate no need to handle android version
			if (!(AndroidVersionUpdateType.INTERMEDIATE.equals(pEssService.getAndroidVersionUpdateType()) || 
				AndroidVersionUpdateType.TARGET.equals(pEssService.getAndroidVersionUpdateType())))
			{
				return pCurrentVersion;
			}
			// Integer.parseInt throws NumberFormatException for both null and non-numeric strings,
			// and the catch below turns that into keeping the current value.
			final int vServiceAndroidVersion = Integer.parseInt(pEssService.getAndroidVersion());
			if (pCurrentVersion >= vServiceAndroidVersion)
			{
				return pCurrentVersion;
			}
			return vServiceAndroidVersion;
		}
		catch (NullPointerException | NumberFormatException vNpOrNfe)
		{
			// version info not available or not a number, keep the current version
		}
		// Reached only through the catch, when reading the version failed.
		return pCurrentVersion;
	}
	
	/**
	 * Plain backend match on the caller's identifiers, with no TAC check, security-state type,
	 * product id or filtering. The result is a mutable copy when the backend is enabled and an
	 * immutable empty list when it is not.
	 */
	@Override
	public List<EssService> findServices(ProductMetadata pProductMetadata, Collection<Identifier> pProductIdentifiers)
			 throws BackendCommunicationException,
			 IOException,
			 AuthorizationException{

		List<EssService> vServices = new ArrayList<>();
		
		if (aESSCommunicationManager != null)
		{
			// Uses IdentifierUtil directly instead of translateIdentifiersForEss.
			final Map<String, String> vIdKeyValueMap = IdentifierUtil.toKeyValueMap(pProductIdentifiers);
			final Collection<RemoteEssService> vRemoteServices = this.matchEssServices(vIdKeyValueMap).getServices();
			vServices.addAll(vRemoteServices);
			return vServices;
		}
		else
		{
			aLogger.info("ESS server disabled, skipping remote service find.");
			return Collections.emptyList();
		}
	}
	
	/**
	 * Removes the TAC and CDFId entries and puts each back under the same key when present, so the
	 * returned map keeps the same keys and values that IdentifierUtil.toKeyValueMap produced; the
	 * remove calls need that map to be modifiable.
	 */
	private static Map<String, String> translateIdentifiersForEss(Collection<Identifier> pProductIdentifiers)
	{
		final Map<String, String> vIdKeyValueMap = IdentifierUtil.toKeyValueMap(pProductIdentifiers);
		final String vTacValue = vIdKeyValueMap.remove("TAC");
		if(vTacValue != null)
		{
			vIdKeyValueMap.put("TAC", vTacValue);
		}
		final String vCdaValue = vIdKeyValueMap.remove("CDFId");
		if(vCdaValue != null)
		{
			vIdKeyValueMap.put("CDFId", vCdaValue);
		}

		return vIdKeyValueMap;
	}
	
	/**
	 * Free-text search scoped by model id; the results are copied into a new list typed as
	 * EssService.
	 */
	@Override
	public List<EssService> findServices(final ServiceSearchQuery pQuery) throws BackendCommunicationException
	{
		List<EssService> vServices = new ArrayList<>();
		
		vServices.addAll( this.findEssServices(pQuery) );
		
		return vServices;
	}
	
	/**
	 * Every failure becomes BackendCommunicationException, including a null manager, which
	 * checkCommunicationManager reports as IllegalStateException. Only a CommunicationException
	 * keeps its message, status code and cause; all other failures get the fixed message without a
	 * cause.
	 */
	private List<RemoteEssService> findEssServices(ServiceSearchQuery pQuery) throws BackendCommunicationException {
		try 
		{
			checkCommunicationManager(aESSCommunicationManager);
			List<ECSAbstractServiceInfoRepresentation> vDeviceServiceInfoReps;
			vDeviceServiceInfoReps = aESSCommunicationManager.searchServices(pQuery.getModelId(), pQuery.getFreeText());
			// ServiceFactory turns the returned info representations into RemoteEssService
			// objects.
			return ServiceFactory.createServices(vDeviceServiceInfoReps);
		} catch (CommunicationException pEx) {
			String vErrMsg = "Failed to retrieve service list from ESS server due to: ";
			aLogger.error(DownloadErrorCodes.EC_A6_00D, vErrMsg, pEx);
			throw new BackendCommunicationException("com.velnenor.cs.ma.download",
					pEx.getMessage(), pEx.getStatusCode(), pEx);
		} catch (Exception pEx ) {
			String vErrMsg = "Failed to retrieve service list from ESS server due to: ";
			aLogger.error(DownloadErrorCodes.EC_A6_00D, vErrMsg, pEx);
			throw new BackendCommunicationException("com.velnenor.cs.ma.download", vErrMsg);
		}
	}
	/**
	 * Turns a missing communication manager into IllegalStateException before any backend call is
	 * made.
	 */
	private static void checkCommunicationManager(CommunicationManager pESSCommunicationManager) 
	{

	    if (pESSCommunicationManager == null) 
	    {
	        throw new IllegalStateException("The ESS communication manager instance is null");
	    }
	}
	
	
	/**
	 * Returns null when no branch applies: categories other than product and software, or no
	 * synchronization while the service is not the matching local type. With pSynchronize false
	 * the manager is never touched, because the && stops before isOnline.
	 */
	@Override
	public ServiceProperties getServiceInfo(EssService pService, boolean pSynchronize) throws 
		ServiceSynchronizationException, 
		CommunicationException	{
		ServiceProperties vServiceProperties = null;
		try {
			// Being offline quietly turns a synchronize request into the local path, which yields
			// null for a service that is not local.
			boolean vSynchronize = ( pSynchronize  && aESSCommunicationManager.isOnline(false) );	
			if (pService.getLogicType().getServiceCategory().equals(ServiceCategory.PRODUCT_SERVICE)) {
				if (!vSynchronize && (pService instanceof LocalProductEssService) ) {
					LocalProductEssService vLocalProductEssService = (LocalProductEssService) pService;
					vServiceProperties = getLocalServiceProperties(vLocalProductEssService);
				} else if (vSynchronize) {
					// Product services have no track fallback; failures go straight to the catch
					// blocks below.
					vServiceProperties = getProductServiceProperties(aESSCommunicationManager.listProductService(pService.getId().getIdWithoutPrefix(), pService.getServiceLink()));
				}
			} else if (pService.getLogicType().getServiceCategory().equals(ServiceCategory.SOFTWARE_SERVICE)) {
				if (!vSynchronize && (pService instanceof LocalSoftwareEssService) ) {
					LocalSoftwareEssService vLocalSoftwareEssService = (LocalSoftwareEssService) pService;
					vServiceProperties = getLocalServiceProperties(vLocalSoftwareEssService);
				} else if (vSynchronize) {
					ECSSoftwareServiceRepresentation vSoftwareDeviceServiceRepresentation = null;
					try {
						vSoftwareDeviceServiceRepresentation = aESSCommunicationManager.listSoftwareService(pService.getId().getIdWithoutPrefix(), pService.getServiceLink(), false);
					} catch (EntityNotFoundException | DeniedAccessException | EntityObsoleteException e) {
						// For software services, a not-found, denied or obsolete answer is retried
						// through the track link, and a replacement found there supplies the
						// properties instead of the original service.
						vSoftwareDeviceServiceRepresentation = getBestServiceFromTrack(pService);
						if (vSoftwareDeviceServiceRepresentation == null) {
							// With no replacement, the original exception moves on to the outer
							// catch blocks, which remove the service or wrap the exception.
							throw e;
						}
					}
					vServiceProperties = getSoftwareServiceProperties(vSoftwareDeviceServiceRepresentation);
				}
			}
			// Can still be null here.
			return vServiceProperties;
		} catch ( EntityNotFoundException pENFEx ) {
			aLocalServiceStorage.remove(pService.getId());
			DeniedAccessEvent.Reason vReason;
			if (pENFEx.getReason() == EntityNotFoundException.Reason.MISSING_RESOURCE) {
				vReason = DeniedAccessEvent.Reason.MISSING_RESOURCE;
			} else {
				vReason = DeniedAccessEvent.Reason.ACCESS_REVOKED;
			}
			postEvent(new DeniedAccessEvent(vReason,
					DownloadMessages.ServiceNotAccessibleAnymore));
			throw new  ServiceSynchronizationException(
					createMissingResourceMessage(pENFEx,
							SERVICE_NOT_ACCESSIBLE_ANYMORE),
					pENFEx, 9);
		}
		catch (EnvironmentConfigurationException pEx) {
			// An environment configuration error also removes the local copy and is reported with
			// code 20.
			aLocalServiceStorage.remove(pService.getId());
			postEvent(new DeniedAccessEvent(
					DeniedAccessEvent.Reason.ENVIRONMENT_CONFIG_ERROR,
					DownloadMessages.ServiceNotAccessibleInvalidEnvironmentConfig));
			throw new ServiceSynchronizationException(
					DownloadMessages.ServiceNotAccessibleInvalidEnvironmentConfig,
					pEx, 20);
		}
		catch ( BadRequestException pEx ){
			// A rejected request leaves local storage alone and uses code -4, the same code as an
			// I/O failure.
			throw new  ServiceSynchronizationException("The service details request was rejected by the server: " + pEx.getMessage(), pEx, -4);			
		}
		catch (CommunicationException pEx) {
			// CommunicationException is declared by this method and passes through unwrapped.
			throw pEx;
		}
		catch ( IOException pIOEx ){
			throw new ServiceSynchronizationException("Communication error when getting service details: " + pIOEx.getMessage(), pIOEx, -4);			
		}
		catch ( DeniedAccessException pException ){
			// Denied access removes the local copy and posts ACCESS_REVOKED. An obsolete service,
			// below, gets the same code 9 but stays stored and posts no event.
			aLocalServiceStorage.remove(pService.getId());
			postEvent(new DeniedAccessEvent(DeniedAccessEvent.Reason.ACCESS_REVOKED , DownloadMessages.ServiceNotAccessibleAnymore));
			throw new  ServiceSynchronizationException("Forbidden access when getting service details: " + pException.getMessage(), pException, 9);
		}
		catch ( AuthorizationException pAuthException ){
			// Authorization problems keep the local copy and use code 17.
			throw new  ServiceSynchronizationException("Authorization error when getting service details: " + pAuthException.getMessage(), pAuthException, 17);
		}
		catch ( EntityObsoleteException pEOException )
		{
			throw new  ServiceSynchronizationException("Obsolete data when getting service details: " + pEOException.getMessage(), pEOException, 9);	
		}
		catch ( IllegalStateException pIllegalStateException )
		{
			// State errors from the communication layer use code -30.
			throw new  ServiceSynchronizationException(pIllegalStateException.getMessage(), pIllegalStateException, -30);	
		}
	}
	
	/**
	 * Appends the missing file key only for MISSING_RESOURCE. For example, base "Could not get X,"
	 * with key "abc" gives "Could not get X, Reason: Missing abc."; a blank key gives "Reason:
	 * Missing an unspecified resource."; any other reason returns the base text unchanged.
	 */
	private static String createMissingResourceMessage(EntityNotFoundException pEntityNotFoundException, String pInfo) {
		final StringBuilder vErrorMessageBuilder = new StringBuilder(pInfo);
		if (EntityNotFoundException.Reason.MISSING_RESOURCE == pEntityNotFoundException.getReason()) {
			final String vMissingFileKey = pEntityNotFoundException.getMissingFileKey();
			if (StringUtility.isNonEmpty(vMissingFileKey)) {
				vErrorMessageBuilder.append(" Reason: Missing ").append(vMissingFileKey).append('.');
			} else {
				vErrorMessageBuilder.append(" Reason: Missing an unspecified resource.");
			}
		}
		return vErrorMessageBuilder.toString();
	}
	
	/**
	 * 
	 * Returns <code>ServiceProperties</code> using the information in the <code>LocalProductEssService</code>.
	 * 
	 * @param pEveService the <code>LocalProductEssService</code> containing the information.
	 * 
	 * @return a <code>ServiceProperties</code> object.
	 */
	private ServiceProperties getLocalServiceProperties(LocalProductEssService pEveService) {
		// Local product services carry only file infos; no software components or Android version
		// are set.
		List<ServiceFileInfo> vFileInfos = pEveService.getFileInfos();
		return new ServiceProperties.Builder().withServiceFileInfos(vFileInfos).build();
	}
	
	/**
	 * 
	 * Returns <code>ServiceProperties</code> using the information in the <code>LocalSoftwareEssService</code>.
	 * 
	 * @param pEveService the <code>LocalSoftwareEssService</code> containing the information.
	 * 
	 * @return a <code>ServiceProperties</code> object.
	 */
	private static ServiceProperties getLocalServiceProperties(LocalSoftwareEssService pEveService) {
		// No Android version is added here, unlike getSoftwareServiceProperties.
		List<ServiceFileInfo> vFileInfos = pEveService.getFileInfos();
		List<SoftwareComponent> vSoftwareComponents = pEveService.getSoftwareComponents();
		return new ServiceProperties.Builder().
					withSoftwareComponents(vSoftwareComponents).
					withServiceFileInfos(vFileInfos).build();
	}
	
	@Override
	public EssService synchronize(final EssService pService) throws ServiceSynchronizationException {
		// A null monitor is passed on; waitWithCancelCheck then ends early only on a thread
		// interrupt.
		return synchronize(pService, null);
	}
	
	@Override
	public EssService synchronize(final EssService pService, final ProgressMonitor pProgressMonitor )
			throws ServiceSynchronizationException {
		// Fetches properties and downloads files in one step; see synchronizeEssService.
		return synchronizeEssService(pService, pProgressMonitor);
	}
	
	/**
	 * Second half of a two-step synchronization: the builder normally comes from
	 * synchronizeProperties, and this call downloads the missing files, then adds and saves the
	 * built service. Not-found and denied access remove the builder's service id from storage;
	 * every other failure is only wrapped.
	 */
	@Override
	public EssService synchronizeServiceFiles(
			LocalServiceBuilder pLocalServiceBuilder,
			ProgressMonitor pProgressMonitor) throws ServiceSynchronizationException {
		EssService vEssService = null;
		try {
			vEssService = addLocalServiceFiles(pLocalServiceBuilder, pProgressMonitor);
		} catch (DownloadFileException pDFEx) {
			// Download failures get code -3, a code translateException never produces.
			throw new ServiceSynchronizationException("Failed to download the service: " + pDFEx.getMessage(), pDFEx, -3);
		} catch (EntityNotFoundException pENFEx) {
			aLocalServiceStorage.remove(pLocalServiceBuilder.getEveServiceId());
			throw translateEntityNotFound(pENFEx);
		} catch (CommunicationException pEx) {
			// The HTTP status code travels as a second number next to -30.
			throw new ServiceSynchronizationException("Communication error when synchronizing service: " + pEx.getMessage(), pEx, Integer.valueOf(-30), Integer.valueOf(pEx.getStatusCode()));
		} catch (IOException pIOEx) {
			throw new ServiceSynchronizationException("Communication error when synchronizing service: " + pIOEx.getMessage(), pIOEx, -4);
		} catch (IllegalStateException | IllegalArgumentException pEx) {
			throw new ServiceSynchronizationException(pEx.getMessage(), pEx, -30);
		} catch (DeniedAccessException pException) {
			aLocalServiceStorage.remove(pLocalServiceBuilder.getEveServiceId());
			throw new ServiceSynchronizationException("Access is denied: " + pException.getMessage(), pException, 9);
		} catch ( AuthorizationException pAuthException ) {
			throw new  ServiceSynchronizationException("Authorization problems: " + pAuthException.getMessage(), pAuthException, 17);
		} catch (ESSException pESSException) {
			throw new ServiceSynchronizationException("Server rejected the request: " + pESSException.getMessage(), pESSException, -30);
		} catch (DiskSpaceException pDSE) {
			// Code 27 marks a lack of disk space.
			throw new ServiceSynchronizationException(pDSE.getMessage(), pDSE, 27);
		}
		return vEssService;
	}
	
	@Override
	public LocalServiceBuilder synchronizeProperties(
			EssService pService) throws ServiceSynchronizationException {
		// The returned builder is not stored yet; pass it to synchronizeServiceFiles to download
		// its files and store it.
		return synchronizeEssServiceProperties(pService);
	}
	
	/**
	 * Products: fetch properties, then download and store. Software does the same, followed by
	 * track synchronization, which can remove the service just stored if the track no longer lists
	 * it. Any other category returns null and stores nothing.
	 */
	private EssService synchronizeEssService(final EssService pEssService, ProgressMonitor pProgressMonitor) throws UserCanceledException, ServiceSynchronizationException {
		EssService vLocalService = null;
		ServiceId vId = pEssService.getId();

		ServiceCategory vServiceCategory = pEssService.getLogicType().getServiceCategory();
		try {
			if (ServiceCategory.PRODUCT_SERVICE == vServiceCategory) {
				final LocalServiceBuilder vProductServiceBuilder = this.synchronizeProductEssServiceProperties(pEssService);
				vLocalService = this.addLocalServiceFiles(vProductServiceBuilder, pProgressMonitor);
			} else if (ServiceCategory.SOFTWARE_SERVICE == vServiceCategory) {
				final LocalServiceBuilder vSoftwareServiceBuilder = this.synchronizeSoftwareEssServiceProperties(pEssService, false);
				vLocalService = this.addLocalServiceFiles(vSoftwareServiceBuilder, pProgressMonitor);
				// Passes the caller's service, not the one just built, and no old service, so the
				// caller's id and track link alone drive the track check.
				this.synchronizeLocalServicesWithTrack((RemoteSoftwareEssService) pEssService, null);
			}
		} catch (EntityNotFoundException | EnvironmentConfigurationException | DeniedAccessException | EntityObsoleteException e) {
			// For these four exceptions the service is dropped from local storage before
			// translation, including failures raised in the track step after the service was
			// already saved.
			aLocalServiceStorage.remove(vId);
			throw translateException(e);
		} catch (DownloadFileException | IOException | IllegalStateException | IllegalArgumentException | ESSException |DiskSpaceException pEx) {
			// Other failures leave local storage as it is.
			throw translateException(pEx);
		}
		return vLocalService;
	}
	
	/**
	 * Checks run top to bottom and the first matching type wins, so every EntityNotFoundException
	 * is handled by translateEntityNotFound. Codes: -30 for communication, state or argument
	 * errors and server rejections; 17 for authorization; -4 for I/O and unknown errors; 9 for
	 * denied or obsolete; 20 for environment configuration; 27 for disk space.
	 */
	private ServiceSynchronizationException translateException(Exception pEx) {
		if (pEx instanceof EntityNotFoundException) {
			return translateEntityNotFound((EntityNotFoundException) pEx);
		} else if (pEx instanceof CommunicationException) {
			final CommunicationException vEx = (CommunicationException) pEx;
			return new ServiceSynchronizationException("Communication error when synchronizing service: " + vEx.getMessage(), vEx, Integer.valueOf(-30), Integer.valueOf(vEx.getStatusCode()));
		} else if (pEx instanceof AuthorizationException) {
			final AuthorizationException vEx = (AuthorizationException) pEx;
			return new ServiceSynchronizationException("Authorization error when synchronizing service: " + vEx.getMessage(), vEx, 17);
		} else if (pEx instanceof IOException) {
			final IOException vEx = (IOException) pEx;
			return new ServiceSynchronizationException("Communication error when synchronizing service: " + vEx.getMessage(), vEx, -4);
		} else if (pEx instanceof IllegalStateException || pEx instanceof IllegalArgumentException) {
			return new ServiceSynchronizationException(pEx.getMessage(), pEx, -30);
		} else if (pEx instanceof DeniedAccessException) {
			final DeniedAccessException vEx = (DeniedAccessException) pEx;
			return new ServiceSynchronizationException("Access is denied: " + vEx.getMessage(), vEx, 9);
		} else if (pEx instanceof EntityObsoleteException) {
			final EntityObsoleteException vEx = (EntityObsoleteException) pEx;
			return new ServiceSynchronizationException("The service is no longer accessible: " + vEx.getMessage(), vEx, 9);
		} else if (pEx instanceof EnvironmentConfigurationException) {
			final EnvironmentConfigurationException vEx = (EnvironmentConfigurationException) pEx;
			return new ServiceSynchronizationException(vEx.getMessage(), vEx, 20);
		} else if (pEx instanceof ESSException) {
			final ESSException vEx = (ESSException) pEx;
			return new ServiceSynchronizationException("Server rejected the request: " + vEx.getMessage(), vEx, -30);
		} else if (pEx instanceof DiskSpaceException) {
			final DiskSpaceException vEx = (DiskSpaceException) pEx;
			return new ServiceSynchronizationException(vEx.getMessage(), vEx, 27);
		} else {
			return new ServiceSynchronizationException("Unknown error when trying to synchronize service: " + pEx.getMessage(), pEx, -4);
		}
	}
	
	/**
	 * Maps the not-found reason to a code: CHUNKING_FAILED gives -109 and MISMATCHING_FILESIZE
	 * gives -110, both with the file-corrupt text; MISSING_RESOURCE gives -114; any other reason,
	 * including null, gives 9. The constant sits on the left of equals, so a null reason cannot
	 * throw.
	 */
	private ServiceSynchronizationException translateEntityNotFound(EntityNotFoundException pEx) {
		if (EntityNotFoundException.Reason.CHUNKING_FAILED.equals(pEx.getReason())) {
			return new ServiceSynchronizationException(SERVICE_FILE_CORRUPT, pEx, -109);
		} else if (EntityNotFoundException.Reason.MISMATCHING_FILESIZE.equals(pEx.getReason())) {
			return new ServiceSynchronizationException(SERVICE_FILE_CORRUPT, pEx, -110);
		} else if (EntityNotFoundException.Reason.MISSING_RESOURCE.equals(pEx.getReason())) {
			return new ServiceSynchronizationException(SERVICE_RESOURCE_MISSING, pEx, -114);
		} else {
			return new ServiceSynchronizationException(SERVICE_NOT_ACCESSIBLE_ANYMORE, pEx, 9);
		}
	}
	
	/**
	 * Fetches properties without downloading files. For software, the builder is built once here
	 * only to feed the track check, and the builder itself is returned so files can be added
	 * later. Other categories return null.
	 */
	private LocalServiceBuilder synchronizeEssServiceProperties(final EssService pEssService) throws UserCanceledException, ServiceSynchronizationException {
		LocalServiceBuilder vServiceBuilder = null;
		ServiceId vId = pEssService.getId();
		ServiceCategory vServiceCategory = pEssService.getLogicType().getServiceCategory();
		try {
			if (ServiceCategory.PRODUCT_SERVICE == vServiceCategory) { 
				vServiceBuilder = this.synchronizeProductEssServiceProperties(pEssService);
			} else if (ServiceCategory.SOFTWARE_SERVICE == vServiceCategory) { 
				vServiceBuilder = this.synchronizeSoftwareEssServiceProperties(pEssService, false);
				// The fetched service can be a track replacement with a different id; passing the
				// caller's service as the old one lets the track check remove it locally when the
				// track no longer lists it.
				this.synchronizeLocalServicesWithTrack((RemoteSoftwareEssService) vServiceBuilder.build(), (RemoteSoftwareEssService) pEssService);
			} 
		} catch (EntityNotFoundException | DeniedAccessException | EntityObsoleteException | EnvironmentConfigurationException e) {
			// Same removal rule as in synchronizeEssService.
			aLocalServiceStorage.remove(vId);
			throw translateException(e);
		} catch (IllegalStateException | IOException | ESSException pEx) {
			throw translateException(pEx);
		}
		
		return vServiceBuilder;
	}
	
	/**
	 * Access is judged from the side effect: a successful properties fetch means access, and any
	 * ServiceSynchronizationException means no access and is kept as the reason. The fetched
	 * builder is discarded, but removals and refreshes made during synchronization stay.
	 */
	@Override
	public ServiceUserAccessInfo checkAccessAndSynchronize( EssService pService ){
		try{
			synchronizeEssServiceProperties(pService);
			return new ServiceUserAccessInfo(true, null);
		} catch(ServiceSynchronizationException pEx){
			return new ServiceUserAccessInfo(false, pEx);
		}
	}
	

	/**
	 * The service id in the builder comes from the fetched representation, so when the track
	 * fallback picked another service, the builder describes that service, not pEssService. Every
	 * caller in this class passes false for pIgnoreObsolete.
	 */
	private LocalServiceBuilder synchronizeSoftwareEssServiceProperties(EssService pEssService, boolean pIgnoreObsolete) throws 
		BadRequestException, 
		AuthorizationException, 
		IllegalStateException, 
		IOException, 
		EntityNotFoundException, 
		DeniedAccessException, 
		EntityObsoleteException, 
		EnvironmentConfigurationException {
		ECSSoftwareServiceRepresentation vSoftwareDeviceServiceRepresentation = null;
		ServiceId vId = pEssService.getId();
		try {
			Link vServiceLink = pEssService.getServiceLink();
			vSoftwareDeviceServiceRepresentation = aESSCommunicationManager.listSoftwareService(vId.getIdWithoutPrefix(), vServiceLink, pIgnoreObsolete);
		} catch (EntityNotFoundException | EntityObsoleteException e) {
			// Not found or obsolete: a replacement is looked for on the service's track, and an
			// exception thrown by that lookup replaces the original one.
			vSoftwareDeviceServiceRepresentation = getBestServiceFromTrack(pEssService);
			if (vSoftwareDeviceServiceRepresentation == null) {
				aLogger.error("The track link for the following service with the id: '" + vId + "' did not respond with a valid Software Device Service Representation");
				// The original exception is rethrown when the track offers nothing.
				throw e;
			}
		}
		catch (DeniedAccessException pEx) {
			// Denied access gets the same fallback, without the error log.
			vSoftwareDeviceServiceRepresentation = getBestServiceFromTrack(pEssService);
			if (vSoftwareDeviceServiceRepresentation == null) {
				throw pEx;
			}
		}
		return new LocalSoftwareEssServiceBuilder(new ServiceIdImpl(vSoftwareDeviceServiceRepresentation.getId()), 
				ServiceFactory.toServiceType(vSoftwareDeviceServiceRepresentation.getLogicType()),
				vSoftwareDeviceServiceRepresentation);
	}
	/**
	 * Product services have no track fallback and keep the caller's id in the builder.
	 */
	private LocalServiceBuilder synchronizeProductEssServiceProperties(final EssService pService)
			throws EntityNotFoundException, 
			BadRequestException, 
			AuthorizationException, 
			IllegalStateException, 
			DeniedAccessException, 
			IOException, 
			EnvironmentConfigurationException {
		ServiceId vId = pService.getId();
		LogicType vLogicType = pService.getLogicType();
		Link vServiceLink = pService.getServiceLink();
		return new LocalProductEssServiceBuilder(
				vId,
				ServiceFactory.toServiceType(vLogicType), 
				aESSCommunicationManager.listProductService(vId.getIdWithoutPrefix(), vServiceLink));
	}
	
	/**
	 * Lists every service on a track and builds a local software service for each, without storing
	 * them; entries are fetched with ignoreObsolete true, so obsolete track members are still
	 * returned. Offline gives an empty list, and a null id or link while online gives
	 * IllegalArgumentException. Not-found, denied, obsolete or environment errors remove
	 * pServiceId from local storage before being wrapped.
	 */
	public List<LocalSoftwareEssService> getServicesFromTrack(ServiceId pServiceId, Link pTrackLink) throws ServiceSynchronizationException {
		if (aESSCommunicationManager.isOnline(false)) {
			if (pServiceId != null && pTrackLink != null) {
				List<LocalSoftwareEssService> vLocalSoftwareEssServices = new ArrayList<>();
				try {
					List<ECSSoftwareServiceInfoRepresentation> vTrackInfoList = aESSCommunicationManager.getTrackInfoList(pServiceId.getIdWithoutPrefix(), pTrackLink);
					for (ECSSoftwareServiceInfoRepresentation vServiceInfoRep : vTrackInfoList) {
						final ECSSoftwareServiceRepresentation vServiceRep = aESSCommunicationManager.listSoftwareService(vServiceInfoRep.getId(), vServiceInfoRep.getLink(), true);
						LocalSoftwareEssService vEssService = (LocalSoftwareEssService) new LocalSoftwareEssServiceBuilder(
																								new ServiceIdImpl(vServiceRep.getId()), 
																								ServiceFactory.toServiceType(vServiceRep.getLogicType()),
																								vServiceRep).build();
						vLocalSoftwareEssServices.add(vEssService);
					}
					return vLocalSoftwareEssServices;
				} catch (EntityNotFoundException | DeniedAccessException | EntityObsoleteException | EnvironmentConfigurationException e) {
					aLocalServiceStorage.remove(pServiceId);
					throw translateException(e);
				} catch (BadRequestException | AuthorizationException | IllegalStateException | IOException pEx) {
					throw translateException(pEx);
                }
            }
        }
		else {
			return Collections.emptyList();
		}
		// Reached only when online with a null id or track link.
		throw new IllegalArgumentException("Service ID and track link must be valid");
	}

	/**
	 * Needs a non-null synchronized service. Example: a track lists A and B, with synchronized
	 * service C and old service D. C and D are removed locally because neither is listed; A is
	 * fetched again and re-added when it is already stored; B is ignored because it is not stored.
	 * Nothing is saved here.
	 */
	private void synchronizeLocalServicesWithTrack(RemoteSoftwareEssService pSynchedService, RemoteSoftwareEssService pOldService) throws
	EntityNotFoundException, 
	BadRequestException, 
	AuthorizationException, 
	IllegalStateException, 
	DeniedAccessException, 
	IOException,
	EntityObsoleteException,
	EnvironmentConfigurationException {
		if (pSynchedService != null) {
			ServiceId vSynchedServiceId = pSynchedService.getId();
			List<ECSSoftwareServiceInfoRepresentation> vAllSoftwareServicesFromTrack = getAllSoftwareServicesFromTrack(vSynchedServiceId.getIdWithoutPrefix(), pSynchedService.getTrackLink());
			// An empty track, including one from a null track link, leaves local storage
			// untouched.
			if (vAllSoftwareServicesFromTrack.isEmpty()) {
				return;
			}
			if (pOldService != null && isServiceExcluded(pOldService, vAllSoftwareServicesFromTrack)) {
				aLocalServiceStorage.remove(pOldService.getId());
			}
			if (isServiceExcluded(pSynchedService, vAllSoftwareServicesFromTrack)) {
				aLocalServiceStorage.remove(vSynchedServiceId);
			}
			for (ECSSoftwareServiceInfoRepresentation vServiceInfo : vAllSoftwareServicesFromTrack) {
				// Collects stored services whose id without prefix equals the track entry's id.
				List<ServiceId> vAllMatchingLocalServiceIDsFromTrack = aLocalServiceStorage.getAll().stream()
																				 .filter(pMatchingService -> pMatchingService.getId().getIdWithoutPrefix().equals(vServiceInfo.getId()))
																				 .map(EssService::getId)
																				 .toList();
	            // The refresh happens only when that list also contains a ServiceIdImpl built from
	            // the entry id, which depends on how ServiceIdImpl compares with the stored ids.
	            if (vAllMatchingLocalServiceIDsFromTrack.contains(new ServiceIdImpl(vServiceInfo.getId()))) {
	                // Fetched with ignoreObsolete false, so an obsolete entry ends the whole track
	                // synchronization with EntityObsoleteException.
	                ECSSoftwareServiceRepresentation vSynchedLocalService = aESSCommunicationManager.listSoftwareService(vServiceInfo.getId(), vServiceInfo.getLink(), false);
	                aLocalServiceStorage.add(new LocalSoftwareEssServiceBuilder(new ServiceIdImpl(vSynchedLocalService.getId()), 
	                        								ServiceFactory.toServiceType(vSynchedLocalService.getLogicType()),
	                        								vSynchedLocalService).build());
				}
			}
		} 
		else {
			throw new IllegalArgumentException("No service to get track from");
		}
	}
	/**
	 * A null track link yields an empty list instead of a backend call, and callers treat the
	 * empty list as nothing to do.
	 */
	private List<ECSSoftwareServiceInfoRepresentation> getAllSoftwareServicesFromTrack(String pServiceId, Link pTrackLink) throws
	EntityNotFoundException, 
	BadRequestException, 
	AuthorizationException, 
	IllegalStateException, 
	DeniedAccessException,
	IOException {
		aLogger.info("Trying with track link");
		if (pTrackLink == null) {
			aLogger.info("Track link null");
			return Collections.emptyList();
		}
		return aESSCommunicationManager.getTrackInfoList(pServiceId, pTrackLink);
	}
	/**
	 * True when no track entry carries the service's id without prefix. An empty list therefore
	 * excludes every service, which is why callers check for an empty list first.
	 */
	private boolean isServiceExcluded(EssService pEssService, List<ECSSoftwareServiceInfoRepresentation> pList) {
	    return pList.stream().filter(pService -> pService.getId().equals(pEssService.getId().getIdWithoutPrefix())).toList().isEmpty();
	}
	
	/**
	 * Non-throwing lookup used by isObsolete. Only a LocalSoftwareEssService can have a
	 * replacement, and only a track entry with the same id is accepted; any failure, an empty
	 * track or no matching entry gives null.
	 */
	private ECSSoftwareServiceRepresentation getServiceFromTrack(EssService pService) {
		if (!(pService instanceof LocalSoftwareEssService vService)) {
			aLogger.info("No local software service found");
			return null;
		}
		final List<ECSSoftwareServiceInfoRepresentation> vTrackList;
		try {
			vTrackList = getAllSoftwareServicesFromTrack(vService.getId().getIdWithoutPrefix(), vService.getTrackLink());
		} catch (EntityNotFoundException | BadRequestException | AuthorizationException | IllegalStateException | DeniedAccessException | IOException e) {
			aLogger.debug("Exception when listing services from track");
			return null;
		}
		if (vTrackList.isEmpty()) {
			aLogger.info("No services found from track link");
			return null;
		}
		final List<ECSSoftwareServiceInfoRepresentation> vServiceList = vTrackList.stream().filter(pServiceInfo -> pServiceInfo.getId().equals(vService.getId().getIdWithoutPrefix())).toList();
		if (vServiceList.isEmpty()) {
			return null;
		}
		final ECSSoftwareServiceInfoRepresentation vSoftwareServiceInfo = vServiceList.get(0);
		try {
			// Fetched with ignoreObsolete true, so an obsolete entry still counts as a
			// replacement; fetch failures also give null.
			return aESSCommunicationManager.listSoftwareService(vSoftwareServiceInfo.getId(), vSoftwareServiceInfo.getLink(), true);
		} catch (EntityNotFoundException | BadRequestException | AuthorizationException | IllegalStateException | DeniedAccessException | EntityObsoleteException | EnvironmentConfigurationException | IOException e) {
			aLogger.debug("Exception when listing service");
			return null;
		}
	}
	private ECSSoftwareServiceRepresentation getBestServiceFromTrack(EssService pService) 
			throws
			EntityNotFoundException, 
			BadRequestException, 
			AuthorizationException, 
			IllegalStateException, 
			DeniedAccessException, 
			IOException,
			EntityObsoleteException, 
			EnvironmentConfigurationException {
		if (!(pService instanceof LocalSoftwareEssService )) {
			aLogger.info("No local software service found");
			return null;
		}
		LocalSoftwareEssService vService = (LocalSoftwareEssService) pService;
		// The track is listed with the id's getAsString form, while the matching below uses
		// getIdWithoutPrefix.
		final List<ECSSoftwareServiceInfoRepresentation> vList = getAllSoftwareServicesFromTrack(vService.getId().getAsString(), vService.getTrackLink());
		if (vList.isEmpty()) {
			aLogger.info("No services found from track link");
			return null;
		}
		Optional<ECSSoftwareServiceInfoRepresentation> vMatchingService = getMatchingServiceId(vService.getId().getIdWithoutPrefix(), vList);
		if(vMatchingService.isPresent())
		{
			return aESSCommunicationManager.listSoftwareService(vMatchingService.get().getId(), vMatchingService.get().getLink(), true);
		}
		else
		{
			// The list is non-empty here, so the ranking always has an entry to pick.
			return getServiceFromTrack(vService, vList);
		}
	}
	
	/**
	 * Sorts pList in place with ServiceComparator, using the local service's meta service key,
	 * release state and Android version as the reference, and fetches the first entry with
	 * ignoreObsolete true.
	 */
	private ECSSoftwareServiceRepresentation getServiceFromTrack(LocalSoftwareEssService pService, List<ECSSoftwareServiceInfoRepresentation> pList)
			throws 
			EntityNotFoundException, 
			BadRequestException, 
			AuthorizationException, 
			IllegalStateException, 
			DeniedAccessException, 
			EntityObsoleteException, 
			EnvironmentConfigurationException, 
			IOException {
		// Zero is the reference version when the update type is null or NA. For example, an NA
		// service at "13" compares as 0, and a TARGET service at "13" compares as 13.
		String vStrAndroidVersion = "0";
		if (pService.getAndroidVersionUpdateType() != null && !AndroidVersionUpdateType.NA.equals(pService.getAndroidVersionUpdateType())) {
			vStrAndroidVersion = pService.getAndroidVersion();
		}
		// Integer.decode also accepts hexadecimal and octal forms, such as "0x0D" for 13.
		final int vAndroidVersion = Integer.decode(vStrAndroidVersion);
		final String vMetaServiceKey = pService.getMetaServiceKey();
		final ReleaseState vReleaseState = pService.getReleaseState();
		Collections.sort(pList,
				(pFirstInfo, pSecondInfo) -> ServiceComparator.compareServices(
																vMetaServiceKey, pFirstInfo.getMetaServiceKey(), pSecondInfo.getMetaServiceKey(), 
																vReleaseState, pFirstInfo.getReleaseState(), pSecondInfo.getReleaseState(),
																vAndroidVersion, pFirstInfo.getAndroidVersion(), pSecondInfo.getAndroidVersion()));
		final ECSSoftwareServiceInfoRepresentation vSelectedService = pList.get(0);
		// Only chooses the log format; the selection is already made.
		boolean vIsPreventJumpOs = AndroidVersionUpdateType.INTERMEDIATE.equals(vSelectedService.getAndroidVersionUpdateType()) || AndroidVersionUpdateType.TARGET.equals(vSelectedService.getAndroidVersionUpdateType());
		logServiceInfo(vIsPreventJumpOs, vSelectedService, pService, vReleaseState, vMetaServiceKey);
		return aESSCommunicationManager.listSoftwareService(vSelectedService.getId(), vSelectedService.getLink(), true);
	}
	
	private static Optional<ECSSoftwareServiceInfoRepresentation> getMatchingServiceId(String pServiceId, List<ECSSoftwareServiceInfoRepresentation> pList)
	{
		// Returns the first entry whose id equals pServiceId, or an empty Optional.
		return pList.stream().filter(pServiceInfoRep -> pServiceInfoRep.getId().equals(pServiceId)).findFirst();
	}
	
	private void logServiceInfo(
			boolean vIsPreventJumpOs, 
			final ECSSoftwareServiceInfoRepresentation vSelectedService,
			LocalSoftwareEssService vService, 
			final ReleaseState vReleaseState, 
			final String vMetaServiceKey) {
	    if (vIsPreventJumpOs) {
	        aLogger.info(String.format("Selected service from track link: '%s', service id: '%s'",vSelectedService.getName(), vSelectedService.getId()));
	        aLogger.info(String.format("Old MetaServiceKey: '%s', ReleaseState: '%s', SoftwareVersion: '%s', AndroidVersion: '%s', AndroidVersionUpdateType: '%s', Id: '%s'", vMetaServiceKey, vReleaseState == null ? "None" : vReleaseState.name(), vService.getSoftwareRevision(), vService.getAndroidVersion(), vService.getAndroidVersionUpdateType(), vService.getId().getIdWithoutPrefix()));
	        aLogger.info(String.format("New MetaServiceKey: '%s', ReleaseState: '%s', SoftwareVersion: '%s', AndroidVersion: '%s', AndroidVersionUpdateType: '%s', Id: '%s'", vSelectedService.getMetaServiceKey(), vSelectedService.getReleaseState().name(), vSelectedService.getSoftwareVersion(), vSelectedService.getAndroidVersion(), vSelectedService.getAndroidVersionUpdateType(), vSelectedService.getId()));
	    } else {
	        aLogger.info(String.format("Selected service from track link: '%s', service id: '%s'", vSelectedService.getName(), vSelectedService.getId()));
	        aLogger.info(String.format("Old MetaServiceKey: '%s', ReleaseState: '%s', SoftwareVersion: '%s', Id: '%s'", vMetaServiceKey, vReleaseState == null ? "None" : vReleaseState.name(), vService.getSoftwareRevision(), vService.getId().getIdWithoutPrefix()));
	        aLogger.info(String.format("New MetaServiceKey: '%s', ReleaseState: '%s', SoftwareVersion: '%s', Id: '%s'", vSelectedService.getMetaServiceKey(), vSelectedService.getReleaseState().name(), vSelectedService.getSoftwareVersion(), vSelectedService.getId()));
	    }
	}
	
	/**
	 * Predownload match without blockers or subsequent-activation flags, unlike matchEssServices.
	 * A rejected request is logged and yields an immutable empty list; I/O and authorization
	 * errors are logged and rethrown; state errors and denied access become
	 * BackendCommunicationException.
	 */
	private List<RemoteEssService> predownloadEssServices(Map<String, String> pDeviceIdentifiers)  throws 
		BackendCommunicationException, 
		AuthorizationException, 
		IOException  {
		IdentifierValidator.isIdentifierListValid(IdentifierValidator.UseCase.PRE_DOWNLOAD, pDeviceIdentifiers);
		aLogger.info("ESS service predownload using: " + pDeviceIdentifiers);

		try {
			List<ECSAbstractServiceInfoRepresentation> vDeviceServiceInfoReps = aESSCommunicationManager.predownloadMatch(pDeviceIdentifiers);
			return ServiceFactory.createServices(vDeviceServiceInfoReps);
		} catch (BadRequestException pBREx) {
			aLogger.error(DownloadErrorCodes.EC_A6_00C, 
					"Invalid/insufficient identifier information when searching for services: " + pBREx.getMessage(), pBREx);
			return Collections.emptyList();
		} catch (IOException pIOEx) {
			aLogger.error("IOException from plugin id: com.velnenor.cs.ma.download, IOException when matching services against the ESS backend."); 
			throw pIOEx;
		} catch ( AuthorizationException pAuthException ) {
			aLogger.error("AuthorizationException from plugin id: com.velnenor.cs.ma.download, authentication failed when matching services against the ESS backend."); 
			throw pAuthException;
		} catch (IllegalStateException pAuthException) {
			throw new BackendCommunicationException("com.velnenor.cs.ma.download", 
					"User is not logged in against the ESS backend.", pAuthException);			
		} catch (DeniedAccessException pEx) {
			throw new BackendCommunicationException("com.velnenor.cs.ma.download", 
					"Access is denied when matching services against the ESS backend.", pEx);			
		}
		
	}

	/**
	 * Matches against the backend, then gives each service its blockers and subsequent-activation
	 * flag computed from the identifiers. A rejected request gives an empty ServiceMatchResult;
	 * other errors are handled as in predownloadEssServices.
	 */
	private ServiceMatchResult matchEssServices(Map<String, String> pProductIdentifiers) throws 
		BackendCommunicationException, 
		IOException, 
		AuthorizationException  {
		IdentifierValidator.isIdentifierListValid(IdentifierValidator.UseCase.MATCH, pProductIdentifiers);
		aLogger.info("ESS serverside service match using: " + pProductIdentifiers);

		try {
			final ECSMatchResult vECSMatchResult = aESSCommunicationManager.match(pProductIdentifiers);
			final List<RemoteEssService> vServices = ServiceFactory.createServices(vECSMatchResult.getAbstractServices());
			
			// Find if simLockCustomized needs to be set per service.
			boolean vSimLockCustomized = false;
			// The sim-lock flag is reassigned only for software services and kept across
			// iterations, so a non-software service uses the value of the last software service
			// before it, or false if there is none. For example, the order [sim-lock-customized
			// software service, product service] gives the product true as well.
			for (RemoteEssService vCurrentService : vServices) {
				ServiceCategory vServiceCategory = vCurrentService.getLogicType().getServiceCategory();
				if (ServiceCategory.SOFTWARE_SERVICE.equals(vServiceCategory)) {
					final RemoteSoftwareEssService vSoftwareService = (RemoteSoftwareEssService) vCurrentService;
					vSimLockCustomized = SimLockCustomizedProperty.isSimLockCustomized(SimLockCustomizedProperty.getMatchingProperty(vSoftwareService.getSimLockCustomized()));
				}			
				// Blockers come from the same identifier map that was sent, including
				// SecurityStateType and ProductObjectId when findUpdates added them.
				vCurrentService.setBlockers(BlockerChecker.getBlockers(pProductIdentifiers, vCurrentService));
				vCurrentService.setSubsequentActivationRequired(SubsequentActivationChecker.requiresSubsequentActivation(vCurrentService.getType(), pProductIdentifiers, vSimLockCustomized));
			}
			
			// The backend's device problem is translated for findUpdates, which passes it on to
			// ServiceFactory.
			return new ServiceMatchResult(vServices, ClientDeviceProblem.translate(vECSMatchResult.getDeviceProblem()));
		} catch (BadRequestException pBREx) {
			aLogger.error(DownloadErrorCodes.EC_A6_00C, 
					"Invalid/insufficient identifier information when searching for services: " + pBREx.getMessage(), pBREx);
			return new ServiceMatchResult();
		} catch (IOException pIOEx) {
			aLogger.error("IOException from plugin id: com.velnenor.cs.ma.download, IOException matching services against the ESS backend."); 
			throw pIOEx;
		} catch (AuthorizationException pAuthException ) {
			aLogger.error("AuthorizationException from plugin id: com.velnenor.cs.ma.download, authentication failed when matching services against the ESS backend."); 
			throw pAuthException;
		} catch (IllegalStateException pISException) {
			throw new BackendCommunicationException("com.velnenor.cs.ma.download", 
					"User is not logged against the ESS backend.", pISException);
		} catch (DeniedAccessException pEx) {
			throw new BackendCommunicationException("com.velnenor.cs.ma.download", 
					"Access is denied when matching services against the ESS backend.", pEx);			
		}
	}
	
	/**
	 * Downloads what is missing, then builds the service with its file infos and the names of
	 * incomplete files. On success the service is added and storage saved; a user cancel is thrown
	 * after building, so the built service is discarded while the files already downloaded stay in
	 * file storage.
	 */
	private EssService addLocalServiceFiles(LocalServiceBuilder pLocalServiceBuilder, ProgressMonitor pProgressMonitor) throws 
		ESSException, IOException, DownloadFileException, IllegalStateException, DiskSpaceException {
		final List<FileResource> vFileResources = pLocalServiceBuilder.getFileResources();
		FileStorage vLocalFileStorage = aLocalServiceStorage.getLocalFileStorage();
		DownloadServiceFileResult vResult = populateServiceFile(pProgressMonitor, vFileResources, vLocalFileStorage);
		EssService vEssService = pLocalServiceBuilder.serviceFileInfoList(vResult.getServiceFileInfoList()).
											   incompleteList(vResult.getIncompleteList()).
											   build();
		// A recorded cancel is thrown here, before the service reaches local storage.
		if (vResult.getException() != null) {
			throw vResult.getException();
		}
		aLocalServiceStorage.add(vEssService);
		aLocalServiceStorage.save();
		return vEssService;
	}
	/**
	 * Two passes over the resources. The first skips files already complete locally and turns
	 * every other resource into a DownloadableEveFileInfo with one FilePartInfo per chunk, all
	 * downloaded in one call. The second reads file storage again for every resource. Example: A
	 * complete locally, B downloaded, C cut off by a cancel gives file infos for A and B, plus C
	 * if storage knows it, and an incomplete list holding C's file name.
	 */
	private DownloadServiceFileResult populateServiceFile(ProgressMonitor pProgressMonitor, final List<FileResource> vFileResources, FileStorage vLocalFileStorage) throws EntityNotFoundException, IOException, BadRequestException, DownloadFileException, AuthorizationException, IllegalStateException, DeniedAccessException, DiskSpaceException
	{
		// Keeps every resource, including skipped ones, for the second pass.
		List<FileResource>		vFileResourceRepresentations = new ArrayList<>();
		List<DownloadableEveFileInfo>	vDownloadableFileInfos		 = new ArrayList<>();
		// Set only by a user cancel during the download; a cancel while waiting for a chunk list
		// throws straight out of this method instead.
		UserCanceledException 	vException					 = null;
		for(FileResource vFileResource : vFileResources)
		{
			Long			vContentId			= vFileResource.getContentId();
			FileContentId	vFileContentId		= new FileContentId(vContentId);
			vFileResourceRepresentations.add(vFileResource);
			String			vFileName			= vFileResource.getName();
			FileInfo vFileInfo = vLocalFileStorage.getFileInfo(vFileContentId);
			if(vFileInfo != null && vFileInfo.isComplete()) {
				aLogger.debug("File : " + vFileContentId + " : " + vFileName + " already available locally, skipping it.");
			} else {	
				// Blocks while the backend is still preparing the chunk list; see
				// getChunkListWithRetries.
				final ECSFileChunkListRepresentation vFileChunkList = getChunkListWithRetries(aESSCommunicationManager, vFileResource, pProgressMonitor);
				String vFileKeyStr = vFileResource.getFileKey();
				// A missing size is sent as 0.
				long vSize = vFileResource.getSize() != null ? vFileResource.getSize() : 0;
				List<FilePartInfo> vFilePartInfos = new ArrayList<>();
				for(ECSFileChunkRepresentation vChunkInfo : vFileChunkList.getFiles())
				{
					Link vLink = vChunkInfo.getLink();
					// A malformed href throws MalformedURLException, an IOException, and stops the
					// whole method before any download starts.
					URL vUrl = new URL(vLink.getHref());
					Long vChunkSize = vChunkInfo.getSize();
					vFilePartInfos.add(new FilePartInfo(vUrl, vChunkSize));
				}
				vDownloadableFileInfos.add(new DownloadableEveFileInfo(vFileContentId, 
						vFilePartInfos, vFileResource.getFileId(), vFileKeyStr, vFileName, vFileResource.getFileVersion(), vSize));
			}
		}
		// With nothing to download, no client is created and the download manager is not called.
		if(!vDownloadableFileInfos.isEmpty()) {
			// One communication client is shared by all downloads.
			CommunicationClient vCommunicationClient = CommunicationClientFactory.getInstance().createCommunicationClient(new ContentDistCommunicationConfiguration());
			try
			{
				aFileDownloadManager.downloadFilesAndWait(vDownloadableFileInfos, pProgressMonitor, vCommunicationClient);
			}
			catch (UserCanceledException pEx)
			{
				aLogger.info("Download was cancelled by user.");
				// The cancel is recorded rather than thrown, so the second pass still reports what
				// reached storage.
				vException = pEx;
			}
			catch ( DownloadFileException pEx ) {
				// Any download failure is announced as a lost connection before being rethrown.
				postEvent(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
				throw pEx;
			}
			finally
			{
				// The client is shut down on success, cancel and failure alike.
				vCommunicationClient.shutdown();
			}
		}
		List<ServiceFileInfo> vFileInfoList = new ArrayList<>();
		List<String>		  vIncompleteList = new ArrayList<>();
		// Always check local storage file availability after (partially) complete download.
		for(FileResource vRepresentation : vFileResourceRepresentations)
		{
			Long			vContentId			= vRepresentation.getContentId();
			FileContentId	vFileContentId		= new FileContentId(vContentId);
			FileInfo vFileInfo = vLocalFileStorage.getFileInfo(vFileContentId);
			// A file that has storage info is reported even when incomplete, so it can appear both
			// here and in the incomplete list.
			if(vFileInfo != null)
			{
				vFileInfoList.add(createServiceFileInfo(vFileInfo, vRepresentation));
			}
			if(vFileInfo == null || !vFileInfo.isComplete()) {
				// Incomplete files are named by the content id's file name, not by the resource
				// name.
				vIncompleteList.add(vFileContentId.toFileName());
			}
		}
		
		return new DownloadServiceFileResult(vFileInfoList, vIncompleteList, vException);
	}
	
	/**
	 * Retries only while the backend answers STILL_PROCESSING, waiting up to 15 seconds between
	 * attempts. There is no retry count, so the loop ends on success, on any other exception, or
	 * on a cancel or interrupt during the wait.
	 */
	private ECSFileChunkListRepresentation getChunkListWithRetries(CommunicationManager pESSCommunicationManager, FileResource pFileResource, ProgressMonitor pProgressMonitor) throws 
		EntityNotFoundException, 
		BadRequestException, 
		AuthorizationException, 
		DeniedAccessException, 
		IOException
	{	
		ECSFileChunkListRepresentation vFileChunkList = null;
		while (vFileChunkList == null) {
			try {
				// pESSCommunicationManager is the field that populateServiceFile passes in.
				vFileChunkList = pESSCommunicationManager.getFileChunkList(pFileResource.getLink());
			} catch (EntityNotFoundException pEx) {
				if (EntityNotFoundException.Reason.STILL_PROCESSING.equals(pEx.getReason())) {
					aLogger.debug("File chunk list is still processing, waiting to retry");
					waitWithCancelCheck(pProgressMonitor);
				} else {
					throw pEx;
				}
			}
		}
		return vFileChunkList;
	}
	
	/**
	 * Sleeps up to five times 3000 ms, checking the monitor before each sleep. A cancel or an
	 * interrupt ends the wait with UserCanceledException, and a null monitor turns the cancel
	 * check off.
	 */
	private void waitWithCancelCheck(ProgressMonitor pProgressMonitor) {
		int i = 0;
		while (i < NR_OF_SLEEPS_LIMIT) {
			if (pProgressMonitor != null && pProgressMonitor.isCanceled()) {
				String vMessage = "User cancelled while waiting to retry fetching of file chunk list";
				aLogger.debug(vMessage);
				throw new UserCanceledException(vMessage);
			}
			try {
				Thread.sleep(CANCEL_CHECK_INTERVAL);
				i++;
			} catch (InterruptedException e) {
				String vMessage = "Interrupted while waiting to retry fetching of file chunk list, treating it as user cancel";
				aLogger.warn(vMessage);
				// Restores the interrupt flag that the catch cleared, so code further up still
				// sees the interrupt.
				Thread.currentThread().interrupt();
				throw new UserCanceledException(vMessage);
			}
		}
	}
	
	/**
	 * Combines storage data (content id, size, directory) with the resource's name, file id and
	 * version; the resource's file key serves as the file type.
	 */
	private static ServiceFileInfo createServiceFileInfo(FileInfo pFileInfo, FileResource pRepresentation)
	{
		String vFileName	= pRepresentation.getName();
		String vFileId		= pRepresentation.getFileId();
		String vFileType	= pRepresentation.getFileKey();
		String vVersion		= pRepresentation.getFileVersion();
		ServiceFileInfo vServiceFileInfo = new ServiceFileInfo(pFileInfo.getFileContentId(), vFileId, vFileType, vFileName, vVersion, pFileInfo.getSize());
		vServiceFileInfo.setLocalStoragePath(pFileInfo.getLocalStorageDir());
		
		return vServiceFileInfo;
	}
	
	/**
	 * Product properties carry file resources only.
	 */
	private static ServiceProperties getProductServiceProperties(ECSProductServiceRepresentation pServiceRepresentation) {
		List<FileResource> vFileResources = pServiceRepresentation.getFileResources();
		
		return new ServiceProperties.Builder().withFileResources(vFileResources).build();
	}
	/**
	 * Software properties carry components, file resources and the Android version.
	 */
	private static ServiceProperties getSoftwareServiceProperties(ECSSoftwareServiceRepresentation pServiceRepresentation) {
		
		List<SoftwareComponent> vSoftwareComponents = pServiceRepresentation.getSoftwareComponents();
		List<FileResource> vFileResources = pServiceRepresentation.getFileResources();
		String vAndroidVersion = pServiceRepresentation.getAndroidVersion();
		
		return new ServiceProperties.Builder()
				.withSoftwareComponents(vSoftwareComponents)
				.withFileResources(vFileResources)
				.withAndroidVersion(vAndroidVersion)
				.build();
	}
	
	/**
	 * Fetches the service fresh with ignoreObsolete true and returns its components; a null
	 * manager gives an empty list. Not found becomes BackendCommunicationException with the
	 * missing-resource text and the cause attached; any other exception is folded into the message
	 * text without a cause.
	 */
	protected List<SoftwareComponent> getSoftwareComponents(RemoteSoftwareEssService pSoftwareEssService) throws BackendCommunicationException {
		List<SoftwareComponent> vSwComponents = new ArrayList<>();
		
		if( aESSCommunicationManager != null ){
			try {
				// Uses getAsString for the id, while getServiceInfo uses getIdWithoutPrefix.
				ECSSoftwareServiceRepresentation vSoftwareDeviceServiceRepresentation = aESSCommunicationManager.listSoftwareService(pSoftwareEssService.getId().getAsString(), pSoftwareEssService.getServiceLink(), true);
				vSwComponents = vSoftwareDeviceServiceRepresentation.getSoftwareComponents();
			} catch ( EntityNotFoundException pNotFoundException ) {	
				String vErrMsg = createMissingResourceMessage(pNotFoundException, "Could not get information about the service: " + pNotFoundException.getMessage() + ",");
				aLogger.debug(vErrMsg);
				throw new BackendCommunicationException("com.velnenor.cs.ma.download", vErrMsg, pNotFoundException);
			} catch (Exception pEx) {
				String vErrMsg = "Could not get information about the service" + pEx;
				aLogger.debug(vErrMsg);
				throw new BackendCommunicationException("com.velnenor.cs.ma.download", vErrMsg);
			}
		}
		return vSwComponents;
	}
	
	private ProductRepository getProductRepo()
	{
		// Looked up again on each call.
		return LookupServices.getService(this.getClass(), ProductRepository.class);
	}
	
	/**
	 * Without an event service the event is dropped; connection events are logged by label before
	 * posting.
	 */
	private void postEvent(final AbstractEvent pEvent) {
		final EventService vEventService = getEventService();
		if (vEventService != null) {
			if (pEvent instanceof AbstractConnectionEvents) {
				aLogger.info ("Sending " + ((AbstractConnectionEvents) pEvent).getLabel() + " Event");
			}
			vEventService.postEvent(pEvent);
		}
	}
	
	/**
	 * Looks up the event service.
	 *
	 * @return the {@link EventService}, null if not available. 
	 */
	private EventService getEventService() {
		return LookupServices.getServiceFromBundle(this.getClass(), EventService.class);
	}
	
	/**
	 * Looks up the security state storage.
	 * 
	 * @return the {@link SecurityStateStorage}.
	 */
	private SecurityStateStorage getSecurityStateStorage() {
		return LookupServices.getServiceFromBundle(this.getClass(), SecurityStateStorage.class);
	}
	
	/**
	 * Gets the security state type by name.
	 * 
	 * @param pSecurityState The name.
	 * 
	 * @return the state type.
	 */
	private Optional<SecurityStateType> getSecurityStateType(final String pSecurityState) {
		return this.getSecurityStateStorage().getSecurityStateType(pSecurityState);
	}
	
	/**
	 * Fetches fresh properties and returns their file resources, without downloading or storing
	 * anything. Software services use the track fallback and product services do not; other
	 * categories give an empty list.
	 */
	public List<FileResource> getServiceFileResources(EssService pService) throws 
		EnvironmentConfigurationException, 
		IOException, 
		DeniedAccessException, 
		AuthorizationException, 
		BadRequestException, 
		EntityNotFoundException, 
		EntityObsoleteException {
		switch (pService.getLogicType().getServiceCategory()) {
		case SOFTWARE_SERVICE:
			LocalServiceBuilder vSoftwareServiceBuilder = this.synchronizeSoftwareEssServiceProperties(pService, false);
			return vSoftwareServiceBuilder.getFileResources();
		case PRODUCT_SERVICE:
			LocalServiceBuilder vProductServiceBuilder = this.synchronizeProductEssServiceProperties(pService);
			return vProductServiceBuilder.getFileResources();
		default:
			aLogger.warn("A service category was not handled!");
			return Collections.emptyList();
		}	
	}
	/**
	 * True only when storage has the file and its recorded size equals pSize. For example, a
	 * stored 100-byte file matches pSize 100 but not 99; pSize is read only when the file exists.
	 */
	@Override
	public boolean fileExistsLocally(Long pContentId, Long pSize) {
		FileContentId vFileContentId = new FileContentId(pContentId);
		boolean vExists = aLocalServiceStorage.getLocalFileStorage().hasFile(vFileContentId);
		FileInfo vFileInfo = aLocalServiceStorage.getLocalFileStorage().getFileInfo(vFileContentId);
		if(vExists && vFileInfo.getFileSize() == pSize.longValue() ){
			return true;
		}
		return false;
	}
	
	/**
	 * Offline or an I/O failure means not obsolete, and denied access or an environment
	 * configuration error means obsolete. Not found or obsolete means obsolete only when
	 * getServiceFromTrack finds no replacement, which always holds for services other than
	 * LocalSoftwareEssService. Services of neither remote class are not checked and count as
	 * current; other errors become ServiceSynchronizationException.
	 */
	@Override
	public boolean isObsolete(final EssService pEssService) throws ServiceSynchronizationException {
		if (!aESSCommunicationManager.isOnline(false)) {
			aLogger.debug("Offline! Not possible to check if service is obsolete.");
			return false;
		}
		final ServiceId vId = pEssService.getId();
		try {
			if (pEssService instanceof RemoteSoftwareEssService) {
				RemoteSoftwareEssService vService = (RemoteSoftwareEssService) pEssService;
				// The fetched representation is discarded; only whether the call throws matters.
				aESSCommunicationManager.listSoftwareService(vId.getIdWithoutPrefix(), vService.getServiceLink(), false);
			} else if (pEssService instanceof RemoteProductEssService) {
				RemoteProductEssService vService = (RemoteProductEssService) pEssService;
				aESSCommunicationManager.listProductService(vId.getIdWithoutPrefix(), vService.getServiceLink());
			}
		} catch (EntityNotFoundException | EntityObsoleteException e) {
			if (getServiceFromTrack(pEssService) == null) {
				return true;
			}
		} catch (DeniedAccessException | EnvironmentConfigurationException e) {
			return true;
		} catch (BadRequestException pEx ) {
			throw new  ServiceSynchronizationException("The service details request was rejected by the server: " + pEx.getMessage(), pEx, -4);			
		} catch (AuthorizationException pAuthException ) {
			throw new  ServiceSynchronizationException("Authorization problems: " + pAuthException.getMessage(), pAuthException, 17);
		} catch (IllegalStateException pIllegalStateException) {
			throw new  ServiceSynchronizationException(pIllegalStateException.getMessage(), pIllegalStateException, -30);	
		} catch (IOException e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Result of populateServiceFile: file infos, incomplete file names and a deferred user cancel,
	 * which is null unless the download was cancelled.
	 */
	class DownloadServiceFileResult {
		private UserCanceledException aException;
		private List<ServiceFileInfo> aServiceFileInfoList;
		private List<String> aIncompleteFiles;

		public DownloadServiceFileResult(List<ServiceFileInfo> pServiceFileInfoList , List<String> pIncompleteFiles, UserCanceledException pException) {
			aException = pException;
			aServiceFileInfoList = pServiceFileInfoList;
			aIncompleteFiles = pIncompleteFiles;
		}
		public	UserCanceledException 	getException(){
			return aException;
		}
		public	List<ServiceFileInfo> 	getServiceFileInfoList(){
			return aServiceFileInfoList;
		}
		public	List<String>			getIncompleteList(){
			return aIncompleteFiles;
		}
	}
}

/*
 * Drives one connected device on its own thread through identification, service search, service
 * selection, preparation and execution, and reports each step to a per-session UI model through
 * SessionModelUpdater. The constructor builds the device and session models and marks the session
 * started; run() then walks the steps in order and leaves early whenever a step yields nothing.
 * Services come from the local repository first, and the backend is asked only when no local
 * service is visible. The service is chosen automatically when the connector's config enables it,
 * otherwise by the user. Whatever happens, the finally block reports analytics, terminates the
 * DeviceUnitSession and marks the model disconnected.
 */
package com.velnenor.cs.ma3.client.emma.ctrl;

import static com.velnenor.cs.generic.servicelookup.LookupServices.getServiceFromBundle;
import static com.velnenor.cs.ma.client.eventservice.api.events.flash.FlashEndEvent.Status.CANCELLED;
import static com.velnenor.cs.ma.client.eventservice.api.events.flash.FlashEndEvent.Status.FAIL;
import static com.velnenor.cs.ma.client.eventservice.api.events.flash.FlashEndEvent.Status.SUCCESS;
import static com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes.EC_B0_011;
import static com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes.EC_B0_012;
import static com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes.EC_B0_013;
import static com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes.EC_B0_014;
import static com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes.EC_B0_015;
import static com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes.EC_B0_016;
import static com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages.ServiceListTableMetaData_ServiceId;
import static com.velnenor.cs.ma3.client.emma.ui.model.ServiceSelectionResult.SelectionResult.SELECTION_RESULT_CANCEL;
import static java.util.Optional.empty;
import static java.util.Optional.of;
import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.toSet;

import com.sonyericsson.cs.logging.ErrorCode;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.flash.FlashEndEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.flash.FlashStartEvent;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnit;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSessionRepo;
import com.velnenor.cs.ma.fc.core.equipment.session.SessionState;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;
import com.velnenor.cs.ma.fc.domain.devicesupport.DeviceSupportChecker;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ExecutionInfo;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceNotApplicableException;
import com.velnenor.cs.ma.fc.domain.service.ServiceNotFoundException;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma3.client.emma.ui.EmmaClientExecController;
import com.velnenor.cs.ma3.client.emma.ui.model.AutoServiceSelectionConfig;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel.ServiceState;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdateHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.ServiceSelectionResult;
import com.velnenor.cs.ma3.client.emma.ui.model.ServiceSelectionResult.SelectionResult;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.filter.LocalServiceFilter;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.filter.StoredFilterAccess;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Realizes a device session in its own thread.
 */
class DeviceUnitSessionThread extends Thread {
	/**
	 * Divisor that turns the flash duration in milliseconds into whole seconds for the flash-end
	 * event; integer division truncates, so 2,999 ms reports 2.
	 */
	private static final long MILLIS_TO_SECONDS_DENOMINATOR = 1000L;
	/**
	 * Static logger shared by all session threads; each thread binds it to its own session id,
	 * both in the constructor and again at the start of run(), since run() executes on this thread
	 * rather than the one that built it.
	 */
	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	/**
	 * Id taken from the DeviceUnitSession; it binds the logger and keys the
	 * DeviceUnitSessionModel.
	 */
	private final String aDeviceSessionID;

	/** The connector socket. */
	private final ConnectorSocketModel aConnectorSocket;

	/** The device session model handled by this thread. */
	private final DeviceUnitSessionModel aDevUnitSessionModel;

	/** The session model updater, which handles callbacks to the session model. */
	private final SessionModelUpdater aSessionModelUpdater;

	/** The device model handled by this thread. */
	private final DeviceUnitModel aDevUnitModel;

	/**
	 * Device unit read once from the session; identify() hands it to the model so the device
	 * details are shown.
	 */
	private final DeviceUnit aDevUnit;

	/** The ESS service session defining the interaction with the backend. */
	private final DeviceUnitSession aDevUnitSession;

	/**
	 * Constructor.
	 * @param pConnectorSocket the connector on which the device has been connected.
	 * @param pDeviceUnitSession the {@link DeviceUnitSession} associated to this session.
	 */
	DeviceUnitSessionThread(ConnectorSocketModel pConnectorSocket, DeviceUnitSession pDeviceUnitSession) {
		// The fields must be set in this order: the model objects have to exist before the updater
		// that wraps them, and sessionStarted() is the last step so the model is complete when it
		// is told the session began.
		aConnectorSocket = pConnectorSocket;
		aDeviceSessionID = pDeviceUnitSession.getDeviceSessionID();
		aDevUnitSession = pDeviceUnitSession;

		// Naming the thread after its connector socket lets log lines and thread dumps be matched
		// to a physical port.
		setName("DUST<" + pConnectorSocket.getName() + ">");

		aLogger.bindToSession(aDeviceSessionID);

		aDevUnit = aDevUnitSession.getDeviceUnit();
		aDevUnitModel = new DeviceUnitModel();
		aDevUnitSessionModel = new DeviceUnitSessionModel(aDevUnitModel, aDeviceSessionID);
		aSessionModelUpdater = new SessionModelUpdater(aConnectorSocket, aDevUnitSessionModel);

		aSessionModelUpdater.sessionStarted();
	}

	@Override
	public void run() {
		// run() executes on this thread, so the session binding is repeated here.
		aLogger.bindToSession(aDeviceSessionID);
		aLogger.debug("Running DeviceSessionThread");
		// Fetched before the try so the finally block can publish the final model state even when
		// an early step throws.
		ModelUpdateHandler vUpdateHandler = ModelHandler.getInstance().getUpdateHandler();

		// Zero marks "flash never started"; reportAnalyticsFlashEnd relies on this to send zero
		// seconds and a not-started flag.
		long vFlashStartTime = 0;
		try {
			ProgressMonitor vProgressMonitor = aSessionModelUpdater.getProgressMonitor();

			//-- Identify device
			Optional<DeviceUnitDescriptor> vDeviceUnitDescriptor = identify(vProgressMonitor);
			// identify() has already told the model why the device is refused, so the thread just
			// returns; the finally block still terminates the session.
			if (vDeviceUnitDescriptor.isEmpty()) {
				return;
			}
			DeviceUnitDescriptor vDesc = vDeviceUnitDescriptor.get();

			//-- Search for services
			ServiceCollection vServices = searchForServices();
			// searchForServices() also calls noMatchingServices() when the backend query fails, so
			// in that case the model gets the notice twice.
			if (vServices.getServiceCollection().isEmpty()) {
				aSessionModelUpdater.noMatchingServices();
				return;
			}

			//-- Auto service selection
			Optional<ServiceSelectionResult> vServiceSelectionResult = empty();
			// Id of the auto-selected service without its prefix, handed to the user selection so
			// the list can refer to it; stays null when auto selection is off.
			String vAutoSelectionServiceId = null;
			AutoServiceSelectionConfig vAutoSelectionConfig = aConnectorSocket.getAutoServiceSelectionConfig();
			boolean vExecutableAutoServiceBlocked = false;
			// Auto selection runs only when the connector's config enables it and the controller
			// is not locked for shutdown; otherwise the user chooses.
			if (vAutoSelectionConfig.isEnabled() && !EmmaClientExecController.getInstance().isLockedForShutdown()) {
				vServiceSelectionResult = getAutoSelectedService(vAutoSelectionConfig, vServices, vDesc);
				// An empty result means no auto service applies; getAutoSelectedService has
				// already reported this, and the session ends instead of falling back to the user
				// list.
				if (vServiceSelectionResult.isEmpty()) {
					return;
				}
				vAutoSelectionServiceId = vServiceSelectionResult.get().getSelectedService().getId().getIdWithoutPrefix();
				// A chosen service with any blocker cannot run unattended, so the user selection
				// below is opened anyway, with this service's id passed along.
				vExecutableAutoServiceBlocked = hasBlockers(vServiceSelectionResult.get());
			}

			//-- User service selection
			if (aDevUnitSession.getState() == SessionState.IDENTIFIED && (vServiceSelectionResult.isEmpty() || vExecutableAutoServiceBlocked)) {
				vServiceSelectionResult = selectService(vServices, vAutoSelectionServiceId);
			}
			// Treats both a missing result and an explicit cancel as "no service chosen"; that
			// covers a dialog that returned null, a session that left IDENTIFIED, and a cancel.
			if (!vServiceSelectionResult.isPresent() || vServiceSelectionResult.get().getAction() == SelectionResult.SELECTION_RESULT_CANCEL) {
				aLogger.debug("Service selection cancelled, device not correctly identified, is disconnected or cancel pressed");
				aSessionModelUpdater.noServiceSelected();
				return;
			}

			//-- Prepare service execution
			EssService vSelectedService = vServiceSelectionResult.get().getSelectedService();
			SalesItem vSalesItem = vServiceSelectionResult.get().getSalesItem();
			// The model first shows the selected service so progress during synchronization has
			// something to display.
			aSessionModelUpdater.setCurrentService(vSelectedService, vSalesItem);
			aSessionModelUpdater.prepareForServiceSynchronization();

			aLogger.debug("Synchronizing service:" + vSelectedService);

			ServiceExecutor vExecutor = aDevUnitSession.prepareServiceExecution(vSelectedService, vSalesItem, vProgressMonitor);
			// prepareServiceExecution returns the executor whose service is what actually runs, so
			// the model is switched to it; both the selected and the executed service are logged
			// below.
			aSessionModelUpdater.setCurrentService(vExecutor.getService(), vSalesItem);

			// Only when the user ticked configure: a false answer from the configuration step ends
			// the session as if no service had been chosen.
			if (vServiceSelectionResult.get().isConfigureSelected()) {
				boolean vApplyService = aSessionModelUpdater.setEndUserServiceConfiguration(vExecutor);
				if (!vApplyService) {
					aLogger.debug("User canceled service configuration");
					aSessionModelUpdater.noServiceSelected();
					return;
				}
			}

			//-- Execute service
			String vCurrentBatteryLevel = null;
			// A battery read failure is only logged; execution continues with a null level.
			try {
				vCurrentBatteryLevel = aDevUnitSession.getDeviceUnit().getServiceableUnit().getCurrentBatteryLevel();
			} catch (IOException pIoe) {
				aLogger.error("Could not read battery level from device", pIoe);
			}

			aSessionModelUpdater.runningService();
			aLogger.debug("Selected service:  " + vSelectedService);
			aLogger.debug("Executing service: " + vExecutor.getService());

			// The start time is set right before the flash-start event, so from here on the
			// finally block reports a real duration.
			vFlashStartTime = System.currentTimeMillis();
			reportAnalyticsFlashStart(vServices.isLocal(), aConnectorSocket.getConnector().getUSBSpeed(), vAutoSelectionConfig.isEnabled());

			// Two false flags are passed, and the connector's current auto-selection flag is read
			// again here rather than reused from the config fetched above.
			ExecutionInfo vExecInfo = vExecutor.executeService(aSessionModelUpdater, vProgressMonitor, false, vCurrentBatteryLevel, false, aConnectorSocket.isAutoServiceSelectionEnabled());

			aSessionModelUpdater.serviceCompletedSuccessfully(vExecInfo);

			// reset service and sales item
			resetAutoSelectedSoftwareService(vAutoSelectionConfig, vExecutor.getService(), vSalesItem);
		} catch (UserCanceledException pUserCanceledException) {
			// A user cancel is an expected outcome, so only debug and trace output is logged here;
			// no error code is recorded.
			aLogger.debug("User canceled download");
			aLogger.trace(pUserCanceledException);
			aSessionModelUpdater.userCanceledDownload();
		} catch (IllegalStateException | EmmaException pEx) {
			// The model is refreshed before its state is read, and that state names the step that
			// failed. Example: an EmmaException while in DOWNLOAD_SERVICE calls
			// serviceDownloadFailed() and logs EC_B0_015.
			aSessionModelUpdater.notifySessionUpdate();
			ServiceState vState = aDevUnitSessionModel.getState();
			aLogger.debug("Failed during state:" + vState);
			ErrorCode vErrorCode;
			switch (vState) {
			case IDENTIFYING:
				aSessionModelUpdater.identificationFailed();
				vErrorCode = EC_B0_013;
				break;
			case SELECT_SERVICE:
				aSessionModelUpdater.serviceSearchFailed();
				vErrorCode = EC_B0_014;
				break;
			case DOWNLOAD_SERVICE:
				aSessionModelUpdater.serviceDownloadFailed();
				vErrorCode = EC_B0_015;
				break;
			case RUNNING:
				aSessionModelUpdater.serviceFailed(pEx);
				vErrorCode = EC_B0_016;
				break;
			// Any other state, such as COMPLETED_SUCCESSFULLY or ABORTED, is reported as a general
			// service failure with EC_B0_012.
			default:
				aSessionModelUpdater.serviceFailed(pEx);
				vErrorCode = EC_B0_012;
				break;
			}
			aLogger.error(vErrorCode, "Exception in the work flow: " + pEx.getMessage(), pEx);
		} catch (Throwable pThrowable) {
			// Every other throwable, including Errors, only marks the service failed; unlike the
			// branch above, no error code is logged.
			aSessionModelUpdater.serviceFailed(pThrowable);
		} finally {
			// The outcome is reported first, then support details are logged for any state other
			// than success, and only then is the session terminated and the model marked
			// disconnected and published.
			reportAnalyticsFlashEnd(aDevUnitSessionModel.getState(), vFlashStartTime, System.currentTimeMillis());
			if (ServiceState.COMPLETED_SUCCESSFULLY != aDevUnitSessionModel.getState()) {
				aSessionModelUpdater.logUserSupportInformation();
			}
			aDevUnitSession.terminate();
			aSessionModelUpdater.disconnected();
			vUpdateHandler.notifyUpdated(aDevUnitSessionModel, aConnectorSocket);
		}
	}

	/**
	 * Identify device.
	 * @param pProgressMonitor the {@link ProgressMonitor}.
	 * @return the device descriptor, or empty if the device is not supported.
	 * @throws EmmaException if identification failed.
	 */
	private Optional<DeviceUnitDescriptor> identify(ProgressMonitor pProgressMonitor) throws EmmaException {
		// The same flash-tool flag drives both the identification call and the choice of support
		// checker, so the two always agree.
		boolean vIsDeveloperWorld = ClientInfoHelper.getClientInfo().isFlashTool();

		aLogger.debug("About to identify; DevUnitSession:" + aDevUnitSession);
		DeviceUnitDescriptor vDesc = aDevUnitSession.identify(pProgressMonitor, vIsDeveloperWorld);
		// Device details reach the model before the support check, so they are shown even when the
		// device is rejected.
		aSessionModelUpdater.storeDeviceInfoAndNotify(aDevUnit);

		DeviceSupportChecker vDeviceSupportChecker = DeviceSupportChecker.getInstance(vIsDeveloperWorld);
		// The support status depends on the descriptor and on the user's permission to block
		// modified devices. Each rejecting status sends its own model notice and returns empty;
		// any status not listed is accepted.
		switch (vDeviceSupportChecker.getDeviceSupportStatus(vDesc, SessionProperties.getInstance().getUserPermissions().isModifiedBlocked())) {
		case DEVICE_BOOT_LOADER_UNLOCKED:
		case DEVICE_BOOT_LOADER_RELOCKED:
			aSessionModelUpdater.modifiedSWInDevice();
			return empty();
		case DEVICE_BOOT_LOADER_LOCKED:
			aSessionModelUpdater.unmodifiedSWInDevice();
			return empty();
		case DEVICE_SOFTWARE_CERTIFICATE_TYPE_XCS:
			aSessionModelUpdater.xperiaCustomSoftwareDetected();
			return empty();
		case DEVICE_REACHED_EOS:
			aSessionModelUpdater.deviceReachedEndOfSupport();
			return empty();
		case DEVICE_BLOCKED_TAC:
			aSessionModelUpdater.deviceBlockedTAC();
			return empty();
		default:
			// On acceptance the model moves on to service search before the descriptor is
			// returned.
			aLogger.debug("Identification successful; DevUnitSession:" + aDevUnitSession);
			aSessionModelUpdater.aboutToSearchForServices();
			return of(vDesc);
		}
	}

	/**
	 * Search for services (first check local services).
	 * @return list of services.
	 */
	private ServiceCollection searchForServices() {
		//-- Locally available services
		ServiceCollection vServiceCollection = new ServiceCollection(true, aDevUnitSession.getAvailableLocalServices());
		// Local services count only if the stored filter shows at least one script of theirs; a
		// non-empty local list with nothing visible still falls through to the backend.
		boolean vAnyVisibleLocalServices = isAnyLocalServiceVisible(vServiceCollection.getServiceCollection());
		if (vAnyVisibleLocalServices) {
			//-- Immediately use local services if available
			return vServiceCollection;
		}

		//-- Fallback: Search for backend services
		aLogger.debug("No local services. Checking with the server");
		try {
			// The remote result is flagged non-local; ServiceCollection turns a null list into an
			// empty one.
			vServiceCollection = new ServiceCollection(false, aDevUnitSession.getAvailableRemoteServices());
		} catch (EmmaException pEmmaException) {
			aSessionModelUpdater.noMatchingServices();
			aLogger.warn("Tried, but failed, to fetch services from server", pEmmaException);
			// On backend failure an empty collection comes back, so run() sees no services and
			// ends.
			return new ServiceCollection(true, Collections.emptyList());
		} finally {
			// SELECT_SERVICE is set after the backend path, whether it succeeded or failed; the
			// local shortcut above returns without setting it.
			aDevUnitSessionModel.setState(ServiceState.SELECT_SERVICE);
		}
		return vServiceCollection;
	}

	/**
	 * Builds a fresh AutoServiceSelection for each call. The Android version is passed as null
	 * when the descriptor has none. An inapplicable service and a null result both become empty
	 * and are reported through autoServiceUnavailable; the declared backend and sync exceptions
	 * reach run().
	 */
	private Optional<ServiceSelectionResult> getAutoSelectedService(AutoServiceSelectionConfig pAutoSelectionConfig,
																	ServiceCollection pServices,
																	DeviceUnitDescriptor pDesc)
			throws BackendCommunicationException, ServiceSynchronizationException, ServiceNotFoundException {
		AutoServiceSelection vAutoServiceSelection = new AutoServiceSelection(pAutoSelectionConfig, aDevUnitSession);
		Optional<ServiceSelectionResult> vServiceSelectionResult;
		try {
			vServiceSelectionResult = ofNullable(vAutoServiceSelection.selectServiceAutomatically(pServices.getServiceCollection(),
					pServices.isLocal(),
					pDesc.getAndroidVersion().isPresent() ? pDesc.getAndroidVersion().get() : null,
					getLocalServiceRepo(),
					getRemoteServiceRepo()));
		} catch (ServiceNotApplicableException pEx) {
			aLogger.debug("Auto service is not applicable for connected device. Exception message: " + pEx.getMessage());
			vServiceSelectionResult = empty();
		}
		if (!vServiceSelectionResult.isPresent()) {
			aSessionModelUpdater.autoServiceUnavailable(pAutoSelectionConfig);
		}
		return vServiceSelectionResult;
	}

	/**
	 * True when the chosen service lists at least one blocker.
	 */
	private boolean hasBlockers(ServiceSelectionResult pServiceSelectionResult) {
		return !pServiceSelectionResult.getSelectedService().getBlockers().isEmpty();
	}

	/**
	 * Shows the service list with the auto-selected id, if any. A null result counts as cancel,
	 * and a MORE_SCRIPTS action replaces the result with a second selection from the backend list.
	 */
	private Optional<ServiceSelectionResult> selectService(ServiceCollection pServices, String pAutoSelectionServiceId)
			throws ServiceSynchronizationException, BackendCommunicationException {
		Optional<ServiceSelectionResult> vServiceSelectionResult;
		vServiceSelectionResult = ofNullable(aSessionModelUpdater.getServiceSelection(pServices.getServiceCollection(),
				pServices.isLocal(),
				ServiceListTableMetaData_ServiceId,
				pAutoSelectionServiceId));
		ServiceSelectionResult.SelectionResult vAction =
				vServiceSelectionResult.isPresent() ? vServiceSelectionResult.get().getAction() : SELECTION_RESULT_CANCEL;

		if (vAction == ServiceSelectionResult.SelectionResult.SELECTION_RESULT_MORE_SCRIPTS) {
			vServiceSelectionResult = selectRemoteService(pServices);
		}
		return vServiceSelectionResult;
	}

	/**
	 * Fetches the backend list, deletes local services the backend no longer offers, then shows
	 * the backend list as non-local with nothing preselected. If the session has left IDENTIFIED
	 * meanwhile, it returns empty, which run() treats as cancel.
	 */
	private Optional<ServiceSelectionResult> selectRemoteService(ServiceCollection pLocalServices)
			throws BackendCommunicationException, ServiceSynchronizationException {
		//-- User requested to view more services -> offer the remote services too
		if (!pLocalServices.isLocal()) {
			aLogger.warn("Fishy! More services requested (View All), but services are not local");
		}
		List<EssService> vRemoteServices = aDevUnitSession.getAvailableRemoteServices();
		removeUnusedLocalServices(pLocalServices.getServiceCollection(), vRemoteServices);
		if (aDevUnitSession.getState() == SessionState.IDENTIFIED) {
			return Optional.ofNullable(aSessionModelUpdater.getServiceSelection(vRemoteServices, false, ServiceListTableMetaData_ServiceId, null));
		}
		return empty();
	}

	/**
	 * Static and side-effect only: it updates the passed config in place when the executed service
	 * is remote software.
	 */
	private static void resetAutoSelectedSoftwareService(AutoServiceSelectionConfig pAutoSelectionConfig, EssService pSelectedService, SalesItem pSalesItem) {
		if (pSelectedService instanceof RemoteSoftwareEssService vSoftwareService) {
			// reset service and sales item
			pAutoSelectionConfig.setServiceAndSalesItem(pSelectedService.getId(),
					pSelectedService.getName(),
					pSalesItem,
					vSoftwareService.getTrackLink(),
					vSoftwareService.getReleaseState(),
					vSoftwareService.getMetaServiceKey());
		}
	}

	/**
	 * Removes the local services'es installed files that are no longer available remotely
	 * @param pLocalServices local services.
	 * @param pRemoteServices remote services.
	 * @throws ServiceSynchronizationException if synchronization failed.
	 */
	private void removeUnusedLocalServices(Collection<EssService> pLocalServices,
										   Collection<EssService> pRemoteServices) throws ServiceSynchronizationException {

		// Orphans are local services whose id is not in the remote id set; ids are compared
		// through ServiceId, not by object identity.
		Set<ServiceId> vRemoteServiceIds = pRemoteServices.stream().map(EssService::getId).collect(toSet());
		List<EssService> vOrphanedServices = pLocalServices.stream()
				.filter(localService -> !vRemoteServiceIds.contains(localService.getId()))
				.toList();
		if (!vOrphanedServices.isEmpty()) {
			LocalServiceRepo vLocalServiceRepo = getLocalServiceRepo();
			DeviceUnitSessionRepo vDeviceUnitSessionRepo = getDeviceUnitSessionRepo();
			for (EssService vOrphanService : vOrphanedServices) {
				// A service that any session is currently executing is never deleted here, even
				// when it is orphaned.
				if (vDeviceUnitSessionRepo.isExecutingService(vOrphanService)) {
					aLogger.warn("The service " + vOrphanService.getId() + " is running but seems to be an orphan.");
					continue;
				}
				// An orphan is deleted only when its Android update type is NA or the remote
				// repository calls it obsolete; other orphans stay installed.
				if (AndroidVersionUpdateType.NA.equals(vOrphanService.getAndroidVersionUpdateType())
						|| getRemoteServiceRepo().isObsolete(vOrphanService)) {
					aLogger.info("Deleting the orphan service " + vOrphanService.getId());
					vLocalServiceRepo.deleteService(vOrphanService);
				}
			}
		}
	}

	/**
	 * Posts nothing when no event service is registered.
	 */
	private static void reportAnalyticsFlashStart(boolean pIsLocal, String pUsbSpeed, boolean pIsAutoFlashEnabled) {
		getEventService().ifPresent(pService -> pService.postEvent(new FlashStartEvent(pIsLocal, pUsbSpeed, pIsAutoFlashEnabled)));
	}

	/**
	 * Duration is sent in whole seconds. Example: start 10,000 ms and end 75,500 ms give 65,500 /
	 * 1000 = 65, flagged as started. With start 0 it sends 0 and not started.
	 */
	private void reportAnalyticsFlashEnd(ServiceState pState, long pStartTime, long pEndTime) {
		int vRunningTime = 0;
		boolean vFlashStarted = false;

		if (pStartTime != 0) {
			vFlashStarted = true;
			vRunningTime = Math.toIntExact((pEndTime - pStartTime) / MILLIS_TO_SECONDS_DENOMINATOR);
		}

		Optional<EventService> vEventService = getEventService();
		if (vEventService.isPresent()) {
			// Only success, abort and failure map to flash-end statuses; any other final state is
			// logged and no event is posted.
			switch (pState) {
			case COMPLETED_SUCCESSFULLY ->
					vEventService.get().postEvent(new FlashEndEvent(SUCCESS, vRunningTime, vFlashStarted));
			case ABORTED -> vEventService.get().postEvent(new FlashEndEvent(CANCELLED, vRunningTime, vFlashStarted));
			case FAILED -> vEventService.get().postEvent(new FlashEndEvent(FAIL, vRunningTime, vFlashStarted));
			default ->
					aLogger.warn("Can't send analytics for flash end when status is: " + pState.toString());
			}
		}
	}

	/**
	 * Does at least one of the specified services have at least one visible
	 * script?
	 * @param pLocalServices local services to check.
	 * @return true if the collection contains any local service that has any visible script,
	 * false otherwise.
	 */
	static boolean isAnyLocalServiceVisible(Collection<? extends EssService> pLocalServices) {
		// Returns as soon as one service has a visible script; an empty collection gives false.
		LocalServiceFilter vLocalServiceFilter = StoredFilterAccess.getLocalServiceFilter();
		for (EssService vService : pLocalServices) {
			if (vLocalServiceFilter.isAnyVisible(vService)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells the model the service is shutting down, waits up to 100 ms for this thread to finish,
	 * then interrupts it. If the wait itself is interrupted, the interrupt is skipped and a
	 * warning with EC_B0_011 is logged. The model is marked disconnected in both cases.
	 */
	void deviceDisconnected() {
		SessionState vState = aDevUnitSession.getState();
		aLogger.debug("deviceDisconnected at SessionState:" + vState);

		aSessionModelUpdater.notifyServiceShuttingDown();

		// Wait a moment to see if the thread shuts down nicely
		try {
			join(100);
			aLogger.debug("Thread state after join:" + getState());
			interrupt();
		} catch (InterruptedException pEx) {
			aLogger.warn(EC_B0_011, "Exception during join on disonnect: " + pEx.getMessage(), pEx);
		}
		aSessionModelUpdater.disconnected();
	}

	/**
	 * An absent event service yields empty, so analytics are skipped rather than failing.
	 */
	private static Optional<EventService> getEventService() {
		return Optional.ofNullable(getService(EventService.class));
	}

	private static DeviceUnitSessionRepo getDeviceUnitSessionRepo() {
		return getService(DeviceUnitSessionRepo.class);
	}

	private static LocalServiceRepo getLocalServiceRepo() {
		return getService(LocalServiceRepo.class);
	}

	private static RemoteServiceRepo getRemoteServiceRepo() {
		return getService(RemoteServiceRepo.class);
	}

	/**
	 * All lookups go through the bundle that contains this class.
	 */
	private static <T> T getService(Class<T> pClass) {
		return getServiceFromBundle(DeviceUnitSessionThread.class, pClass);
	}

	/**
	 * A collection of services extended with a flag whether the services are local or not.
	 */
	final class ServiceCollection {
		/**
		 * Tells whether the services came from the local repository; this decides how the
		 * selection list and the analytics treat them.
		 */
		private final boolean aIsLocal;
		private final Collection<EssService> aServices;

		public ServiceCollection(boolean pIsLocal, Collection<EssService> pServices) {
			this.aIsLocal = pIsLocal;
			// A null list is stored as an empty list, so callers never see null.
			if (pServices != null) {
				this.aServices = pServices;
			} else {
				this.aServices = Collections.emptyList();
			}
		}

		public boolean isLocal() {
			return this.aIsLocal;
		}

		public Collection<EssService> getServiceCollection() {
			// Each call returns a new ArrayList, so callers can filter or change it without
			// touching the stored collection.
			return new ArrayList<>(this.aServices);
		}
	}
}

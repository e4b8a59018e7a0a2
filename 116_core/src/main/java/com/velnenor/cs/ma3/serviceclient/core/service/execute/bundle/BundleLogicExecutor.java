package com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.domain.service.ExecutionCallback;
import com.velnenor.cs.ma3.secs.SECSTransactionIdCreator;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.SECSUtil;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.rca.api.RCAContext;
import com.velnenor.swup.rca.api.RCAPreferences;

/**
 * Utility class to execute service business logic in generic bundle that is
 * looked up from OSGi by service type.
 * 
 */
public class BundleLogicExecutor {
	private static final LoggerInterface aLogger = LoggingHandler.createLogger();

	private final ServiceContext aServiceCtxt;
	private final ServiceType aType;
	private final GenericServiceLogic aLogic;
	private final ExecutionCallback aCallback;

	/**
	 * Construct instance.
	 * 
	 * @param type the service being executed.
	 * @param logic the service logic for the service. This logic is executed.
	 * @param serviceCtxt service context for the execution.
	 * @param callback execution callback for proxying facade client code.
	 */
	public BundleLogicExecutor(ServiceType type, GenericServiceLogic logic,
			ServiceContext serviceCtxt, ExecutionCallback callback) {
		this.aType = type;
		this.aLogic = logic;
		this.aServiceCtxt = serviceCtxt;
		this.aCallback = callback;
	}

	/**
	 * Execute the generic service logic for this service.
	 * 
	 * @param servConfig ServiceConfig to be used in execution.
	 * @param monitor ProgressMonitor to be used in execution.
	 * @param maxFileTransfer Total amount of file transfer, where 
	 * 	1% of FileTransfer equals 1 unit of work.
	 * @param deviceRestart True if connection can be lost due to a restart.
	 * @return instance of ServiceResult with progress detail. 
	 * @throws ServiceRuntimeException in case of execution failure.
	 */
	public ServiceResult execute(ExecutingServiceConfig servConfig,
			ProgressMonitor monitor, int maxFileTransfer, boolean deviceRestart) throws ServiceRuntimeException {
		// RCA settings, client identity and user name are read once here, so the logic sees the
		// values current at the start of this execution only.
		RCAContext rcaContext = getRCAContext();
		ExecutingContextImpl execCtxt = new ExecutingContextImpl(aServiceCtxt,
				aCallback, monitor, maxFileTransfer, deviceRestart, rcaContext);
		// The three SECS-backed service types get SECS setup, and customize where it activates
		// online (the user may activate); every other type goes straight to the bundle logic.
		switch (aType) {
		case ACTIVATION:
			// An activation request for a device already reported as activated ends here with a
			// result, not an exception, and the bundle logic is never run.
			if (!isActivationRequired()) {
				return new ServiceResult(
						ServiceResultType.DEVICE_ALREADY_ACTIVATED);
			}
			// SECS must be set up before the logic executes, since the logic may ask OSGi for the
			// transaction id service during execution.
			setupSECS();
			break;
		case THEFT_PROTECTION_UNLOCK:
			setupSECS();
			break;
		case MULTIPLE_LOCK_RESET:
			setupSECS();
			break;
		case CUSTOMIZE:
			if (!execCtxt.shouldSkipActivation()) {
				setupSECS();
			}
			break;
		default:
			break;
		}
		return aLogic.execute(execCtxt, servConfig);
	}

	/**
	 * Is activation required (not active).
	 *
	 * @return true if activation required, false if active
	 */
	boolean isActivationRequired() {
		// The identifier name is matched as written; if it is absent, the value passed to the
		// strict parse decides the outcome.
		String activatedIdentValue = aServiceCtxt
				.getIdentiferValue("Activated");
		// Only a strict true value counts as activated, so any other value means activation is
		// still required.
		return !StringUtility.strictBooleanValueOf(activatedIdentValue);
	}

	/**
	 * Setup SECS. Registers the SECS transaction id service in OSGi unless
	 * it is already registered, then makes sure the dongle is ready.
	 */
	void setupSECS() {
		OSGiServiceLookUp casLookUp = new OSGiServiceLookUpUtil(getClass());
		CommunicationManager casCommManager = casLookUp
				.getService(CommunicationManager.class);
		SECSTransactionIdCreator secsTxId = casLookUp
				.getService(SECSTransactionIdCreator.class);
		// The transaction id service is registered once per framework and later calls reuse it, so
		// a second registration is not made on each execution.
		if (secsTxId == null) {
			// The new creator is bound to the communication manager found by the same lookup,
			// which may itself be null when none is registered.
			SECSTransactionCreatorIdImpl secsTxIdImpl = new SECSTransactionCreatorIdImpl(
					casCommManager);
			casLookUp.registerService(secsTxIdImpl,
					SECSTransactionIdCreator.class);
			aLogger.debug("Registered OSGi Service name: "
					+ SECSTransactionIdCreator.class.getName()
					+ " implementation: " + secsTxIdImpl);
		} else {
			aLogger.debug("Reusing existing OSGi Service: "
					+ SECSTransactionIdCreator.class.getName());
		}
		// The dongle check runs on both the register and reuse paths, so it happens on every
		// SECS-backed execution.
		new SECSUtil(this.aServiceCtxt.getTrackingCollector())
				.ensureDongleReady();
	}

	RCAContext getRCAContext() {
		boolean rcaPreferenceEnabled = PreferenceStorageProvider.getStorageService().getBooleanValue(RCAPreferences.RCA_COLLECTION_ENABLED);
		boolean commercialOnly = PreferenceStorageProvider.getStorageService().getBooleanValue(RCAPreferences.RCA_COLLECTION_COMMERCIAL_ONLY);
		boolean forced = PreferenceStorageProvider.getStorageService().getBooleanValue(RCAPreferences.RCA_COLLECTION_FORCED);
		String clientId = ClientInfoHelper.getClientInfo().getApplicationId();
		String clientVersion = ClientInfoHelper.getClientInfo().getVersion().getVersion();
		String userName = SessionProperties.getInstance().getUserName();
		// The constructor takes forced before commercialOnly, which is a different order from the
		// preference reads above; keep the argument order when editing.
		return new RCAContext(rcaPreferenceEnabled, forced, commercialOnly, clientId, clientVersion, userName);
	}
}

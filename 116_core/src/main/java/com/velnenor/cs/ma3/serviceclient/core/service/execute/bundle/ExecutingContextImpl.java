/*
 * Gives service logic, run through BundleLogicExecutor.execute, its view of the running service:
 * the device channel and restarts, tracking and identification data, prompts and log lines sent
 * through the execution callback, client feature checks, RCA settings and new MAC addresses from
 * the server. It also keeps the progress budget: the total starts at the file-transfer work passed
 * in, and each additionalWork call grows it and resets the monitor's remaining work. The restart
 * flag starts from the execution's configuration and can later only be turned on.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma.tess.api.device.RestartOperation;
import com.sonyericsson.cs.ma.tess.api.statistics.StatisticsUtil;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.MACAddressException;
import com.velnenor.cs.device.io.generic.servicelogic.TrackingUtil;
import com.velnenor.cs.device.io.generic.servicelogic.WorkEstimateType;
import com.velnenor.cs.device.io.generic.servicelogic.WorkProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.client.OptionalFunction;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.domain.service.ExecutionCallback;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.ServletCommunicator;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetMACAddressCall;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.IdentifierRepositoryImpl;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.TrackingUtilImpl;
import com.velnenor.cs.ma3.serviceclient.core.service.state.identification.IdentificationDeviceRestarterImpl;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.rca.api.RCAContext;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Implementation for the service execution Context API. Provides access to all
 * APIs exposed for service logic.
 * 
 */
class ExecutingContextImpl implements ExecutingContext {

	private static final LoggerInterface aLogger = LoggingHandler.createLogger();

	private final ServiceContext aServiceContext;
	private final TrackingUtilImpl aTrackingUtil;
	private final IdentificationResult aIdentificationResult;
	private final ExecutionCallback aCallback;
	private final ProgressMonitor aProgressMonitor;
	private final int aFileTransferWork;
	/**
	 * Planned work units for the whole run: starts at the file-transfer work and grows with each
	 * supported additionalWork call.
	 */
	private int aTotalWork;
	/**
	 * Not final because requestDeviceRestart can set it during execution; no method here clears it
	 * again.
	 */
	private boolean aDeviceRestart;
	private final RCAContext aRCAContext;

	/**
	 * Construct Context instance.
	 * 
	 * @param serviceContext service context.
	 * @param callback execution callback interface.
	 * @param progressMonitor progress monitor during execution.
	 * @param fileTransferWork total amount of file transfer used by the
	 * 	service. Tells how much file transfer work is equal to 1% of total work.
	 * @param deviceRestart Is service execution configured with device restart
	 * 	enabled. 
	 * @param rcaContext service execution's RCA collection context.
	 */
	ExecutingContextImpl(ServiceContext serviceContext,
			ExecutionCallback callback, ProgressMonitor progressMonitor,
			int fileTransferWork, boolean deviceRestart, RCAContext rcaContext) {
		this.aServiceContext = serviceContext;
		this.aCallback = callback;
		this.aProgressMonitor = progressMonitor;
		this.aFileTransferWork = fileTransferWork;
		// The total starts equal to the file-transfer work, so additional work is added on top of
		// that share.
		this.aTotalWork = fileTransferWork;
		this.aDeviceRestart = deviceRestart;
		DeviceUnitSessionTracking tracking = serviceContext
				.getTrackingCollector();
		this.aTrackingUtil = new TrackingUtilImpl(tracking);
		// The service context is wrapped so service logic reads identifiers through the
		// IdentificationResult API.
		this.aIdentificationResult = new IdentifierRepositoryImpl(serviceContext);
		this.aRCAContext = rcaContext;
	}

	/** {@inheritDoc} */
	@Override
	public void requestDeviceRestart() {
		this.aDeviceRestart = true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isDeviceRestartRequested() {
		return aDeviceRestart;
	}

	/** {@inheritDoc} */
	@Override
	public TrackingUtil getTracking() {
		return aTrackingUtil;
	}

	/** {@inheritDoc} */
	@Override
	public StatisticsUtil getStatistics() {
		// The same object serves as both TrackingUtil and StatisticsUtil, so both views write to
		// one tracking collector.
		return aTrackingUtil;
	}

	/** {@inheritDoc} */
	@Override
	public IdentificationResult getIdentficationResult() {
		return aIdentificationResult;
	}

	@Override
	public GenericChannel getChannel() {
		// Read from the device on each call rather than cached, so callers get whatever channel
		// the device holds at that moment.
		return aServiceContext.getDevice().getChannel();
	}

	/** {@inheritDoc} */
	@Override
	public GenericChannel restartAndGetNewChannel(final RestartOperation operation, long timeout)
			throws ServiceException {
		try {
			// The restart goes as it goes during identification; a failing operation comes back
			// as the ServiceException it threw.
			return new IdentificationDeviceRestarterImpl(aServiceContext.getDevice()).restart(() -> {
				try {
					operation.execute();
				} catch (ServiceException e) {
					// The operation's ServiceException is wrapped so it can pass through the
					// restarter as an IOException; the catch below unwraps it.
					throw new IOException(e);
				}
			}, timeout);
		} catch (IOException e) {
			// An IOException caused by the operation gives back the original ServiceException, so
			// callers see the operation's own error, not a restart error.
			if (e.getCause() instanceof ServiceException) {
				throw (ServiceException) e.getCause();
			}
			// Any other I/O failure during the restart becomes a ServiceException that keeps the
			// cause.
			throw new ServiceException("Device restart failed: " + e.getMessage(), e);
		} catch (TimeoutException e) {
			// A restart that does not finish within the timeout is also reported as a
			// ServiceException.
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/** {@inheritDoc} */
	@Override
	@Deprecated
	public boolean resetStartupFlags() {
		return ClientInfoHelper.getClientInfo().isSupported(OptionalFunction.RESET_STARTUP_FLAGS);
	}

	/** {@inheritDoc} */
	@Override
	public void log(String message) {
		aLogger.debug("Print to service log: "+message);
		aCallback.log(message);
	}

	/** {@inheritDoc} */
	@Override
	public String getTextInput(String title, String instructions) {
		return aCallback.getTextInput("", title, instructions);
	}

	/** {@inheritDoc} */
	@Override
	public String makeSelection(String title,
			List<String> optionsToSelectFrom, String instructions) {
		return aCallback.makeSelection("", title, optionsToSelectFrom,
				instructions, true);
	}

	/** {@inheritDoc} */
	@Override
	public WorkProgress additionalWork(WorkEstimateType type, int amount, int maxValue) {
		int units = 0;
		switch (type) {
			case PERCENT_OF_FILE_TRANSFER:
				// The percentage is taken of the original file-transfer work, not the growing
				// total, and rounded: for 250 units and 3 percent, 250 * 3 = 750, 750 / 100.0 =
				// 7.5, which rounds to 8 units.
				units = Math.round(this.aFileTransferWork * amount / 100.0F);
				break;
			case FILE_TRANSFER_IN_KILOBYTES:
				// Kilobytes are used as work units unchanged, so 500 KB adds 500 units.
				units = amount;
				break;
			default:
				// An unsupported type returns null and leaves the total and the monitor unchanged.
				aLogger.error(CoreErrorCodes.EC_A3_003, "Unsupported estimate type: "+amount);
				return null;
		}
		aTotalWork += units;
		// The remaining work is recomputed from the new total: a total of 1000 with 400 worked,
		// plus 75 units, gives 1075 total and 675 remaining.
		aProgressMonitor.setWorkRemaining(aTotalWork - aProgressMonitor.getTotalWorked());
		// The returned progress object gets just the added units and the caller's maxValue to
		// report progress within that share.
		return new WorkProgressImpl(aProgressMonitor, units, maxValue);
	}

    /** {@inheritDoc} */
    @Override
	public boolean isDiagnosticsEnabled() {
		return ClientInfoHelper.getClientInfo().isSupported(OptionalFunction.DIAGNOSTICS_COLLECTION);
	}

	/** {@inheritDoc} */
	@Override
	@Deprecated
	public boolean disableCellNetworkRadio() {
		return ClientInfoHelper.getClientInfo().isSupported(OptionalFunction.DISABLE_CELL_NETWORK_RADIO);
	}

	/** {@inheritDoc} */
	@Override
	public RCAContext getRCAContext(){
		return this.aRCAContext;
	}

	/** {@inheritDoc} */
	@Override
	public int getOriginalFileTransferWorkAmount() {
		return this.aFileTransferWork;
	}

	/** {@inheritDoc} */
	@Override
	public boolean shouldSkipActivation() {
		// True when the session user may not activate; BundleLogicExecutor uses this to skip SECS
		// setup for CUSTOMIZE.
		return !SessionProperties.getInstance().getUserPermissions().isActivationAllowed();
	}

	/** {@inheritDoc} */
	@Override
	public boolean checkOnline() {
		CommunicationManager vCommunicationManager = new OSGiServiceLookUpUtil(getClass())
				.getService(CommunicationManager.class);
		// With no CommunicationManager registered in OSGi, the client counts as offline.
		return (vCommunicationManager != null) && vCommunicationManager.isOnline(false);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isSwapEnabled() {
		return ClientInfoHelper.getClientInfo().isSupported(OptionalFunction.SWAP);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isEmmaEvolvement() {
		// This context is made only by the bundle logic executor of the Emma Evolvement client.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public String[] getNewMACAddresses(String pDeviceId, int pNbrOfMacAddresses) throws MACAddressException {
		GetMACAddressCall vCall = new GetMACAddressCall(pDeviceId, pNbrOfMacAddresses);
		try {
			// A null error text means the server gave the addresses.
			if (vCall.handleResponse(ServletCommunicator.sendWithAuthentication(vCall)) != null) {
				throw new MACAddressException(vCall.getErrorCode(), vCall.getErrorMessage());
			}
		} catch (Ma3ServerException e) {
			// Server communication failures are converted too, keeping the server's error code.
			throw new MACAddressException(e.getErrorCode(), e.getMessage());
		}
		// Reached only after a response with no error text, so the addresses come from a
		// successful call.
		return vCall.getNewMacAddresses();
	}
}

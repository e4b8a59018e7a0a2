package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.localstorage.service.LocalProductEssService;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma.localstorage.service.builder.LocalServiceBuilder;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.device.session.ExitState;
import com.velnenor.swup.communication.manager.CommunicationManager;

/**
 * Implementation of {@link SynchronizationFacade}.
 *
 */
public class SynchronizationFacadeImpl implements SynchronizationFacade {

    /** LOGGER. */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final CollectedDeviceUnitSessionTracking aTrackingCollector;
    private final CommunicationManager aCommunicationManager;
    private final RemoteServiceRepo aRemoteServiceRepo;

    /**
     * Constructor for the facade state.
     *
     * @param pTrackingCollector
     *            The tracking collector.
     * @param pCommunicationManager
     *            The communication manager.
     * @param pRemoteServiceRepo
     *            The remote service repo
     */
    public SynchronizationFacadeImpl(CollectedDeviceUnitSessionTracking pTrackingCollector, CommunicationManager pCommunicationManager,
                                     RemoteServiceRepo pRemoteServiceRepo) {
        super();
        aTrackingCollector = pTrackingCollector;
        aCommunicationManager = pCommunicationManager;
        aRemoteServiceRepo = pRemoteServiceRepo;
    }

    /**
     * Synchronizes the local ess service as required and sets a corresponding exit states on the tracking collector and
     * relays relevant result on failures.
     *
     * @param pService
     *            The original ess service.
     * @param pProgressMonitor
     *            The progress monitor.
     * @return The synchronized ess service, or the original one if it could not be synchronized.
     * @throws ServiceSynchronizationException
     *             if the synchronization failed and the local service cannot be used instead.
     */
    @Override
    public EssService synchronize(EssService pService, ProgressMonitor pProgressMonitor) throws ServiceSynchronizationException {
        // Starts as the caller's service, so it is what gets returned when synchronization is
        // skipped or a tolerated failure leaves the local copy in use.
        EssService vLocalService = pService;
        aTrackingCollector.setService(pService);
        // Set before any work so that a failure or exception from here on leaves
        // SERVICE_DOWNLOAD_FAILED as the exit state; the tracking collector ignores this change if
        // a failure result was already reported.
        aTrackingCollector.setCurrentExitState(ExitState.SERVICE_DOWNLOAD_FAILED);

        if (isSynchronizePossible()) {
            try {
                vLocalService = synchronizeEssService(pService, pProgressMonitor);
            } catch (ServiceSynchronizationException pEx) {
                // Only a locally stored software or product service can stand in for the remote
                // one; any other service type has nothing to fall back on, so the failure is
                // rethrown.
                if (pService instanceof LocalSoftwareEssService || pService instanceof LocalProductEssService) {
                    // Only status codes -30 and -4 are tolerated here. Any other code propagates
                    // even for local services. getStatusCode() is unboxed, so it must not be null
                    // on this path.
                    if (-30 == pEx.getStatusCode().intValue()
                            || -4 == pEx.getStatusCode().intValue()) {
                        // for these status codes the local service is used instead
                        aLogger.warn("Failed to synchronize service, proceeding with local service", pEx);
                    } else {
                        throw pEx;
                    }
                } else {
                    throw pEx;
                }
            }
        } else {
            // Synchronization was skipped: with no repo, result -10 is reported; otherwise the
            // client is offline and result 28 is reported. In both cases the caller's service is
            // returned unchanged, with no exception.
            if (aRemoteServiceRepo == null) {
                aLogger.error("No remote service repo");
                aTrackingCollector.setResult(-10);
            } else {
                aLogger.warn("Client is offline. Service download not possible.");
                aTrackingCollector.setResult(28);
            }
        }
        // Runs on every path that does not throw, so the tracking always records the service
        // actually returned, whether it was synchronized or the original.
        setTrackingData(vLocalService);

        return vLocalService;
    }

    private boolean isSynchronizePossible() {
        // The online check is made first, so the communication manager is queried even when there
        // is no repo. Both conditions must hold for a download to be attempted.
        return aCommunicationManager.isOnline(true) && aRemoteServiceRepo != null;
    }

    /**
     * Properties are synchronized first because their builder is the input to the file
     * synchronization; the file step produces the returned service.
     */
    private EssService synchronizeEssService(EssService pService, ProgressMonitor pProgressMonitor) throws ServiceSynchronizationException {
        LocalServiceBuilder vLocalServiceBuilder = aRemoteServiceRepo.synchronizeProperties(pService);
        return aRemoteServiceRepo.synchronizeServiceFiles(vLocalServiceBuilder, pProgressMonitor);
    }

    /**
     * The service is set again after synchronize() set it at entry, because the synchronized
     * service can differ from the one passed in.
     */
    private void setTrackingData(EssService pService) {
        aTrackingCollector.setService(pService);
        aTrackingCollector.storeSelectedServiceDetails(pService);
    }
}

/*
 * Runs the device-unit session step that finds, synchronizes and executes one service, recording
 * result codes and exit states in a tracking collector. execute hands a MatchingServiceFinderImpl
 * to the lifecycle, which calls back into it to search local and remote services and then to
 * prepare an executor. Preparation synchronizes the chosen service and wraps the factory's
 * executor in a SupervisedServiceExecutor. The outer state and both inner classes share volatile
 * flags: whether a service started, whether the last remote search ended with an unclassified
 * failure, whether no local services matched, and whether the device disconnected. A ReentrantLock
 * held across each service run keeps execute from reading those flags while a service is mid-run.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductMetadata;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ExecutionCallback;
import com.velnenor.cs.ma.fc.domain.service.ExecutionInfo;
import com.velnenor.cs.ma.fc.domain.service.RemoteEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceFailedException;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.fc.domain.service.config.FileAttribute;
import com.velnenor.cs.ma.fc.domain.util.BlockerChecker;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitLifeCycleState;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionLifecycle;
import com.velnenor.cs.ma3.serviceclient.core.device.session.ExitState;
import com.velnenor.cs.ma3.serviceclient.core.device.session.MatchingServiceFinder;
import com.velnenor.cs.ma3.serviceclient.core.device.session.StateId;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreMessages;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.ServiceExecutorFactory;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Device unit session state supervising the selection and execution of a single Service.
 */
class ServiceExecution extends DeviceUnitState {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Held by SupervisedServiceExecutor for a whole service run and by execute while it checks
     * aHasStartedService, so the final result check cannot interleave with a running service.
     */
    private final ReentrantLock aBlockStateMachine = new ReentrantLock();
    private final ServiceContext aServiceCtx;
    private final DeviceUnitSessionLifecycle aLifecycle;

    /**
     * The remote searches check this for null and throw IllegalStateException when it is.
     */
    private final RemoteServiceRepo aRemoteServiceRepo;
    private final LocalServiceRepo aLocalServiceRepo;
    private final CommunicationManager aCommunicationManager;
    private final ServiceExecutorFactory aExecutorFactory;

    /**
     * Set once a supervised executor starts running; read under the lock in execute.
     */
    private volatile boolean aHasStartedService;
    /**
     * Copied from each remote search's finally: true only when that search left by an exception it
     * did not classify, such as an IllegalStateException or a backend failure without a
     * missing-entity cause.
     */
    private volatile boolean aSearchFailedUnknownError;
    /**
     * Recorded by getAvailableLocalServices; the offline handlers use it to choose result 7 (true)
     * over 18 (false), so it stays false if no local search ran.
     */
    private volatile boolean aNoLocalServices;
    /**
     * Set by abortSynchDeviceDisconnected and not cleared anywhere here, so any later
     * synchronization cancel in this state is reported as a disconnect.
     */
    private volatile boolean aDisconnected;

    /**
     * Resolves the repositories, executor factory and communication manager once, so every finder
     * created later shares them.
     */
    ServiceExecution(ServiceContext pContext, DeviceUnitSessionLifecycle pLifecycle) {
        aServiceCtx = pContext;
        aLocalServiceRepo = LookupServices.getService(getClass(), LocalServiceRepo.class);
        aRemoteServiceRepo = LookupServices.getService(getClass(), RemoteServiceRepo.class);
        aExecutorFactory = LookupServices.getService(getClass(), ServiceExecutorFactory.class);
        aCommunicationManager = getCommunicationManager();
        aLifecycle = pLifecycle;
        aHasStartedService = false;
        aSearchFailedUnknownError = false;
        aNoLocalServices = false;
        aDisconnected = false;
    }

    /**
     * Missing metadata and metadata flagged as legacy backend both give false; only non-null
     * metadata with the legacy flag unset gives true.
     */
    static boolean isEmmaEvolutionProduct(ProductMetadata pMetadata) {
        boolean vIsEve = false;

        if (pMetadata == null) {
            aLogger.info("No product metadata available - using services from legacy system.");
        } else if (pMetadata.isIsLegacyBackend()) {
            aLogger.info("Using services from legacy system");
        } else {
            aLogger.debug("Using services from Emma Evolvement system");
            vIsEve = true;
        }

        return vIsEve;
    }

    @Override
    StateId execute(boolean pShutdown, CollectedDeviceUnitSessionTracking pTrackingCollector) {
        // On shutdown the search is skipped entirely and the result is set to -28.
        if (!pShutdown) {
            // Default value no service selected
            if (pTrackingCollector.getResult() == 0) {
                // Only an untouched result of 0 is replaced, so a result left by an earlier step
                // survives.
                pTrackingCollector.setCurrentExitState(ExitState.NO_SERVICE_SELECTED);
                pTrackingCollector.setResult(2);
            }

            // A fresh finder per call binds its callbacks to this collector; the lifecycle drives
            // searching, synchronization and execution through it.
            MatchingServiceFinder vMatchingServiceFinder = new MatchingServiceFinderImpl(pTrackingCollector);
            aLifecycle.selectAndRunService(vMatchingServiceFinder);

            try {
                aBlockStateMachine.lock();
                // Result -30 is written only when no service started, the collector still reports
                // ok, and the most recent remote search ended with an unclassified failure; for
                // example a missing remote repo throws IllegalStateException, leaves the flag true
                // and, with nothing run, yields -30.
                if (!aHasStartedService && pTrackingCollector.isOk() && aSearchFailedUnknownError) {
                    pTrackingCollector
                        .setResult(-30);
                }
            } finally {
                aBlockStateMachine.unlock();
            }
        } else {
            pTrackingCollector.setResult(-28);
        }

        return StateId.FINISHED;
    }

    /**
     * Maps a completed remote search to tracking: no match gives NO_SERVICE_AVAILABLE with result
     * 3, any match resets to NO_SERVICE_SELECTED with result 2.
     */
    void remoteServiceSearchPerformed(boolean pFoundServices, CollectedDeviceUnitSessionTracking pTrackingCollector) {
        if (!pFoundServices) {
            pTrackingCollector.setCurrentExitState(ExitState.NO_SERVICE_AVAILABLE);
            pTrackingCollector.setResult(3);
            aLogger.info("No matching remote services found");
        } else {
            aLogger.info("Matching remote services found");
            pTrackingCollector.setCurrentExitState(ExitState.NO_SERVICE_SELECTED);
            pTrackingCollector.setResult(2);
        }

    }

    private CommunicationManager getCommunicationManager() {
        // Uses the bundle-scoped lookup, unlike the other dependencies resolved in the
        // constructor.
        return LookupServices.getServiceFromBundle(getClass(), CommunicationManager.class);
    }

    /**
     * Callback object handed to the lifecycle; each instance keeps its own collector and
     * synchronization facade but writes the outer state's shared flags.
     */
    class MatchingServiceFinderImpl implements MatchingServiceFinder {
        private final CollectedDeviceUnitSessionTracking aTrackingCollector;
        private final SynchronizationFacade aSynchronizationFacade;
        /**
         * Non-null only while prepareServiceExecution is synchronizing, which lets
         * abortSynchDeviceDisconnected cancel that download from another thread.
         */
        private volatile ProgressMonitor aDownloadProgress;

        MatchingServiceFinderImpl(CollectedDeviceUnitSessionTracking pTrackingCollector) {
            aTrackingCollector = pTrackingCollector;
            aSynchronizationFacade =
                new SynchronizationFacadeImpl(aTrackingCollector, aCommunicationManager, aRemoteServiceRepo);
        }

        @Override
        public ServiceExecutor prepareServiceExecution(EssService pService,
            SalesItem pSalesItem,
            ProgressMonitor pProgressMonitor)
            throws ServiceSynchronizationException {
            // Published before synchronizing so that a disconnect during the download can cancel
            // this monitor.
            aDownloadProgress = pProgressMonitor;
            aTrackingCollector.setSalesItem(pSalesItem);
            aLogger.info(new StringBuilder().append("Selected: ").append(pService).toString());

            try {
                // Synchronize the service
                EssService vSynchronizedService = aSynchronizationFacade.synchronize(pService, pProgressMonitor);

                // Decorate the executor, so that the lifecycle state and tracking are updated during execution
                ServiceExecutor vExecutor =
                    aExecutorFactory.createServiceExecutor(vSynchronizedService, aServiceCtx, aTrackingCollector);
                // The wrapper takes the state machine lock and updates lifecycle and exit state
                // around the real execution.
                return new SupervisedServiceExecutor(vExecutor, aTrackingCollector);
            } catch (UserCanceledException pUserCanceled) {
                // A cancel triggered by abortSynchDeviceDisconnected becomes a synchronization
                // failure with status 19, so callers see a disconnect instead of a user cancel.
                if (aDisconnected) {
                    // If the synchronization is aborted because the device is disconnected - don't throw a
                    // UserCanceledException.
                    aLogger.info("The software synchronization was canceled since the device was disconnected.");
                    throw new ServiceSynchronizationException(
                        MessageFormat.format(CoreMessages.DeviceDisconnected,
                            ClientInfoHelper.getClientInfo().getFriendlyName()),
                        pUserCanceled,
                        19);
                } else {
                    aLogger.info("The end-user canceled script synchroniziation.");
                    // A genuine user cancel records result 6 and rethrows the original exception.
                    aTrackingCollector.setResult(6);
                    throw pUserCanceled;
                }
            } catch (ServiceSynchronizationException pSynchEx) {
                // The exception's status code becomes the tracking result; the status-19 exception
                // built above does not reach here, because an exception thrown from one catch
                // clause is not caught by a sibling clause of the same try.
                int vStatusCode = pSynchEx.getStatusCode();
                aLogger.error(CoreErrorCodes.EC_A3_018,
                    "Service synchronization failed: "
                        + pSynchEx.getMessage()
                        + ", Status code="
                        + vStatusCode
                        + ", Cause="
                        + pSynchEx.getCause(), pSynchEx);
                aTrackingCollector.setResult(vStatusCode);
                throw pSynchEx;

            } finally {
                // Cleared on every exit, so a later disconnect no longer cancels a finished
                // monitor and only sets aDisconnected.
                aDownloadProgress = null;
            }
        }

        @Override
        public void abortSynchDeviceDisconnected() {
            // Set before cancelling so that, when the cancel ends synchronization, the catch in
            // prepareServiceExecution already sees it.
            aDisconnected = true;
            // Read once into a local because prepareServiceExecution's finally may null the field
            // concurrently.
            ProgressMonitor vPM = aDownloadProgress;
            if (vPM != null) {
                aLogger.debug("The device was disconnected during download - canceling");
                aTrackingCollector.setResult(19);
                vPM.setCanceled(true);
            }
        }

        @Override
        public MatchingUpdateServices getAvailableUpdates(List<Identifier> pExtraIdentifiers,
            boolean pServiceFilteringDisabled,
            String pCategoryFilter)
            throws BackendCommunicationException {

            // Starts pessimistic: cleared only on success or a classified failure, and the finally
            // copies it into the outer state.
            boolean vSearchFailedUnknownError = true;

            List<Identifier> vIdentifiers = new ArrayList<Identifier>();
            // Context identifiers come first, then the caller's extras; duplicates are not
            // removed.
            vIdentifiers.addAll(aServiceCtx.getAllIdentifiers());
            vIdentifiers.addAll(pExtraIdentifiers);

            ProductMetadata vProductMetadata = null;
            // Without a matching product the metadata stays null and is passed to the repository
            // as null.
            Optional<Product> vProduct = aServiceCtx.getMatchingProduct();
            if (vProduct.isPresent()) {
                vProductMetadata = vProduct.get().getMetadata();
            }

            try {
                if (aRemoteServiceRepo != null) {
                    MatchingUpdateServices vMatchingUpdateServices =
                        aRemoteServiceRepo.findUpdates(
                            vProductMetadata,
                            Collections.unmodifiableCollection(vIdentifiers),
                            false,
                            pServiceFilteringDisabled,
                            pCategoryFilter);

                    // A successful search records result 2 or 3 through
                    // remoteServiceSearchPerformed before returning.
                    remoteServiceSearchPerformed(vMatchingUpdateServices.hasUpdate(), aTrackingCollector);
                    vSearchFailedUnknownError = false;
                    return vMatchingUpdateServices;
                } else {
                    throw new IllegalStateException(
                        "Cannot get available updates from server/cdn without a RemoteServiceRepository.");
                }
            } catch (BackendCommunicationException pEx) {
                Throwable vCause = pEx.getCause();
                // Only a missing-entity cause counts as classified and records result 9 if the
                // collector is still ok; any other backend failure keeps the unknown-error flag
                // set and is rethrown unchanged.
                if (vCause instanceof EntityNotFoundException) {
                    vSearchFailedUnknownError = false;
                    setTrackingMissingResourceError();
                }
                throw pEx;
            } catch (IOException pIOEx) {
                // Offline maps to result 7 when the local search found nothing and 18 otherwise,
                // provided the collector is still ok; for example, offline with two local services
                // gives 18.
                vSearchFailedUnknownError = false;
                setTrackingOfflineError(aNoLocalServices);
                throw new BackendCommunicationException(getClass().getCanonicalName()
                    + "::getAvailableUpdates", "Offline when matching updates against the ESS backend.", pIOEx);
            } catch (AuthorizationException pEx) {
                vSearchFailedUnknownError = false;
                // Authorization failure records SERVICE_SEARCH_FAILED with result 17
                // unconditionally, overwriting whatever result was there.
                aTrackingCollector.setCurrentExitState(ExitState.SERVICE_SEARCH_FAILED);
                aTrackingCollector.setResult(17);
                throw new BackendCommunicationException(getClass().getName()
                    + "::getAvailableUpdates", "Authentication failed when matching updates against the ESS backend.",
                    pEx);
            } finally {
                // Runs on every exit, so the outer flag reflects whichever of the two remote
                // searches ran last.
                ServiceExecution.this.aSearchFailedUnknownError = vSearchFailedUnknownError;
            }
        }

        @Override
        public boolean validateSoftwareServices(List<LocalSoftwareEssService> pLocalSoftwareEssServices) {
            // Uses the same metadata and identifiers as the searches; no tracking is updated here.
            ProductMetadata vProductMetadata = null;
            Optional<Product> vProduct = aServiceCtx.getMatchingProduct();
            if (vProduct.isPresent()) {
                vProductMetadata = vProduct.get().getMetadata();
            }

            Collection<Identifier> vIdentifiers = aServiceCtx.getAllIdentifiers();
            return aLocalServiceRepo.validateSoftwareServices(pLocalSoftwareEssServices, vProductMetadata, vIdentifiers);
        }

        @Override
        public Collection<EssService> getAvailableLocalServices(DeviceUnitDescriptor pDeviceDescriptor) {
            ProductMetadata vProductMetadata = null;
            Optional<Product> vProduct = aServiceCtx.getMatchingProduct();
            if (vProduct.isPresent()) {
                vProductMetadata = vProduct.get().getMetadata();
            }

            Collection<Identifier> vIdentifiers = aServiceCtx.getAllIdentifiers();

            Collection<? extends EssService> vLocalServices =
                aLocalServiceRepo.findServices(vProductMetadata, vIdentifiers);

            // Written for empty results too, so a later offline remote search picks result 7.
            aNoLocalServices = vLocalServices.isEmpty();
            if (!aNoLocalServices) {
                aLogger.info("Matching local services found");
                // We must check if this device has a specified Android version
                Optional<String> vDeviceAndroidVersion = pDeviceDescriptor.getAndroidVersion();
                // Properties are resynchronized only when the device reports an Android version
                // and the manager reports online; otherwise the local services are returned as
                // found.
                if (vDeviceAndroidVersion.isPresent() && aCommunicationManager.isOnline(true)) {
                    aLogger.debug("We are online and the device"
                        + " has an Android version set. We need to synch the local services.");
                    vLocalServices =
                        aLocalServiceRepo.synchronizeLocalServicePropertiesBasedOnAndroidVersion(aRemoteServiceRepo,
                            vLocalServices,
                            vDeviceAndroidVersion.get());
                }
                // Any local match resets tracking to NO_SERVICE_SELECTED with result 2; an empty
                // result leaves tracking untouched.
                aTrackingCollector.setCurrentExitState(ExitState.NO_SERVICE_SELECTED);
                aTrackingCollector.setResult(2);
            }

            return (Collection<EssService>) vLocalServices;
        }

        @Override
        public List<EssService> getAvailableRemoteServices() throws BackendCommunicationException {
            // Same pessimistic flag handling as getAvailableUpdates.
            boolean vSearchFailedUnknownError = true;
            try {
                if (!aCommunicationManager.isOnline(true)) {
                    // Being offline is handled as an I/O failure
                    throw new IOException("Remote service search failed. Reason offline");
                }

                // Pre-marks the search as failed with result 3, so an exception from findServices
                // leaves that state behind; a completed search overwrites it.
                aTrackingCollector.setCurrentExitState(ExitState.SERVICE_SEARCH_FAILED);
                aTrackingCollector.setResult(3);

                if (aRemoteServiceRepo != null) {
                    Collection<Identifier> vIdentifiers = aServiceCtx.getAllIdentifiers();
                    ProductMetadata vProductMetadata = null;
                    Optional<Product> vProduct = aServiceCtx.getMatchingProduct();
                    if (vProduct.isPresent()) {
                        vProductMetadata = vProduct.get().getMetadata();
                    }

                    List<EssService> vRemoteServices = aRemoteServiceRepo.findServices(vProductMetadata, vIdentifiers);

                    // An empty list counts as no match and records result 3 with
                    // NO_SERVICE_AVAILABLE.
                    remoteServiceSearchPerformed(!vRemoteServices.isEmpty(), aTrackingCollector);
                    vSearchFailedUnknownError = false;
                    return vRemoteServices;
                } else {
                    throw new IllegalStateException(
                        "Cannot get available remote services from server/cdn without a RemoteServiceRepository.");
                }
            } catch (AuthorizationException pEx) {
                // Same handling as in getAvailableUpdates: result 17 regardless of earlier
                // results.
                vSearchFailedUnknownError = false;
                aTrackingCollector.setCurrentExitState(ExitState.SERVICE_SEARCH_FAILED);
                aTrackingCollector.setResult(17);
                throw new BackendCommunicationException(getClass().getName()
                    + "::getAvailableRemoteServices",
                    "Authentication failed when matching services against the ESS backend.",
                    pEx);
            } catch (IOException pIOEx) {
                // Reached both for the offline check above and for real I/O failures; both map to
                // result 7 or 18.
                vSearchFailedUnknownError = false;
                setTrackingOfflineError(aNoLocalServices);
                throw new BackendCommunicationException(getClass().getName()
                    + "::getAvailableRemoteServices", "Offline when matching services against the ESS backend.", pIOEx);
            } finally {
                ServiceExecution.this.aSearchFailedUnknownError = vSearchFailedUnknownError;
            }
        }

        /**
         * Writes only while aTrackingCollector.isOk() is true; otherwise the existing result
         * stands.
         */
        private void setTrackingOfflineError(boolean pNoLocalServices) {
            if (aTrackingCollector.isOk()) {
                aTrackingCollector.setCurrentExitState(ExitState.NO_SERVICE_AVAILABLE);
                if (pNoLocalServices) {
                    aTrackingCollector.setResult(7);
                } else {
                    aTrackingCollector.setResult(18);
                }
            }
        }

        /**
         * Same isOk gating as the offline case, recording result 9.
         */
        private void setTrackingMissingResourceError() {
            if (aTrackingCollector.isOk()) {
                aTrackingCollector.setCurrentExitState(ExitState.NO_SERVICE_AVAILABLE);
                aTrackingCollector.setResult(9);
            }
        }

        @Override
        public void setBlockers(RemoteSoftwareEssService pService) {
            // Blockers are recomputed from all context identifiers and stored on the service
            // itself.
            pService.setBlockers(BlockerChecker.getBlockers(aServiceCtx.getAllIdentifiers(), pService));
        }
    }

    /**
     * Decorator that brackets the wrapped executor's run with lifecycle and exit-state updates
     * while holding the outer lock.
     */
    class SupervisedServiceExecutor implements ServiceExecutor {
        private final ServiceExecutor aExecutor;
        private final CollectedDeviceUnitSessionTracking aTrackingCollector;

        /**
         * Constructor.
         * 
         * @param pExecutor
         *            the executor we are decorating
         * @param pTrackingCollector
         *            the tracking collector we should delegate events to
         */
        SupervisedServiceExecutor(ServiceExecutor pExecutor, CollectedDeviceUnitSessionTracking pTrackingCollector) {
            aExecutor = pExecutor;
            aTrackingCollector = pTrackingCollector;
        }

        @Override
        public ExecutionInfo executeService(ExecutionCallback pCallback,
            ProgressMonitor pProgressMonitor,
            boolean pDeviceRestart,
            String pCurrentBatteryLevel,
            boolean pBlockServiceExecOnLowBattery,
            boolean pAutoRun)
            throws ServiceFailedException {

            // Taken before the try, so the lock is held for the whole run including the delegate
            // call, and execute blocks on it until the run ends.
            aBlockStateMachine.lock();

            boolean vSuccessful = false;
            try {
                aLifecycle.setLifeState(DeviceUnitLifeCycleState.RUNNING_SERVICE);
                // Set to failure up front so that an exception from the delegate leaves
                // SERVICE_EXECUTION_FAILED recorded.
                aTrackingCollector.setCurrentExitState(ExitState.SERVICE_EXECUTION_FAILED);
                aHasStartedService = true; // the service has been started
                // Once the run starts it can no longer be canceled through the monitor.
                pProgressMonitor.setCancelable(false);

                ExecutionInfo vExecInfo =
                    aExecutor.executeService(pCallback,
                        pProgressMonitor,
                        pDeviceRestart,
                        pCurrentBatteryLevel,
                        pBlockServiceExecOnLowBattery,
                        pAutoRun);
                // Only reached when the delegate returns normally; the finally relies on it to
                // tell success from failure.
                vSuccessful = true;

                aTrackingCollector.setCurrentExitState(ExitState.SERVICE_SUCCESSFUL);
                aLifecycle.setLifeState(DeviceUnitLifeCycleState.SUCCESSFULLY_TERMINATED);
                return vExecInfo;
            } finally {
                aBlockStateMachine.unlock();

                // On failure the lifecycle becomes FAILURE_TERMINATED after the lock is released,
                // whereas success sets SUCCESSFULLY_TERMINATED while still holding it.
                if (!vSuccessful) {
                    aLifecycle.setLifeState(DeviceUnitLifeCycleState.FAILURE_TERMINATED);
                }
            }
        }

        /**
         * This and the remaining methods delegate directly to the wrapped executor without locking
         * or tracking.
         */
        @Override
        public Collection<FileAttribute> getFileAttributes() {
            return aExecutor.getFileAttributes();
        }

        @Override
        public void overrideFileAttribute(String pKey, File pExternalFile) {
            aExecutor.overrideFileAttribute(pKey, pExternalFile);
        }

        @Override
        public boolean isOverrideAttributeAllowed() {
            return aExecutor.isOverrideAttributeAllowed();
        }

        @Override
        public RemoteEssService getService() {
            return aExecutor.getService();
        }
    }
}

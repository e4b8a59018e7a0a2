package com.velnenor.cs.ma.fc.core.adapter.equipment.session;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.api.util.ProductMetadataServiceUtil;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.fc.core.adapter.equipment.deviceunit.DeviceUnitImpl;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.adapter.progress.SupervisingProgressMonitor;
import com.velnenor.cs.ma.fc.core.equipment.session.SessionState;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitLifeCycleState;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionLifecycle;
import com.velnenor.cs.ma3.serviceclient.core.device.session.IdentificationExecutor;
import com.velnenor.cs.ma3.serviceclient.core.device.session.MatchingServiceFinder;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreMessages;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.util.Optional;

import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Controller of the lifecycle of a device unit.
 * The controller keeps track of the current state and provides means for changing state.
 */
public class DeviceUnitLifeCycleController
                                          implements IdAndServiceExecutor, DeviceUnitSessionLifecycle {

    /**
     * One static logger is shared by every controller instance.
     */
    private final static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final DeviceUnitSessionImpl aDevUnitSession;
    /** Synchronization object for the aStateChange */
    private final Object aStateChangeSemaphore;

    /**
     * Read without the lock by getLifeState and the final checks in runIdentification and
     * readyToIdentify, hence volatile.
     */
    private volatile DeviceUnitLifeCycleState aLifeState;
    private volatile boolean aShutdown;

    /**
     * Only the first failure message and cause are kept; later calls to setFailed do not overwrite
     * them.
     */
    private String aErrorMessage;
    private Exception aException;
    private volatile MatchingServiceFinder aServiceFinderAndExecutor;
    private volatile IdentificationExecutor aIdentificationExecutor;
    private ProductMetadataServiceUtil aProductMetadataServiceUtil;

    /**
     * Creates a new controller.
     * 
     * @param pDeviceUnitSession The device unit session on which the state machine should work.
     * @param pProductRepository The default product repository.
     */
    public DeviceUnitLifeCycleController(final DeviceUnitSessionImpl pDeviceUnitSession,
            final ProductRepository pProductRepository) {
        aDevUnitSession = pDeviceUnitSession;
        // Registers this controller with the session before the first state is set, so the session
        // already knows its executor when it is told CONNECTED.
        aDevUnitSession.setIdAndServiceExecutor(this);
        aShutdown = false;
        aStateChangeSemaphore = new Object();

        // Called before the semaphore is ever used; nobody can be waiting yet, so no notify is
        // needed.
        setLifeStateInternal(DeviceUnitLifeCycleState.CONNECTED);

        BundleContext vContext = OSGiServiceLookUpUtil.getBundleContextFromClass(getClass());
        aProductMetadataServiceUtil = new ProductMetadataServiceUtil(vContext);
    }

    /**
     * @return The device unit session this controller works on.
     */
    public DeviceUnitSessionImpl getDeviceUnitSessionImpl() {
        return aDevUnitSession;
    }

    /**
     * @return The current state of this device unit lifecycle.
     */
    DeviceUnitLifeCycleState getLifeState() {
        return aLifeState;
    }

    /**
     * Wait for the next state change to happen.
     * 
     */
    private void waitOnStateChangeSemaphore() {
        try {
            // Must be called while holding aStateChangeSemaphore, otherwise wait throws
            // IllegalMonitorStateException.
            aStateChangeSemaphore.wait();
        } catch (InterruptedException pInterruptedEx) {
            // An interrupt is treated as a shutdown; the interrupt flag is restored so callers
            // further up still see it.
            aShutdown = true;
            aLogger.error(CoreAdapterErrorCodes.EC_B5_001,
                    "Life cycle will terminate due to unexpected interrupt: " + pInterruptedEx.getMessage(),
                    pInterruptedEx);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Method of the DeviceUnitSessionLifecycle interface. Sets the new state of the life cycle and wakes up a possible
     * caller waiting on a state change.
     * 
     * @param pNewState The state of the device unit to which it will transfer.
     */
    @Override
    public void setLifeState(final DeviceUnitLifeCycleState pNewState) {
        synchronized (aStateChangeSemaphore) {
            setLifeStateInternal(pNewState);
            aStateChangeSemaphore.notifyAll();
        }
    }

    /**
     * Sets the new state of the life cycle and mirror it to the session API.
     * 
     * @param pNewState The state of the device unit to which it will transfer.
     */
    private void setLifeStateInternal(final DeviceUnitLifeCycleState pNewState) {
        // Only real transitions are logged, but the session state is mirrored again on every call.
        if (pNewState != aLifeState) {
            aLogger.debug("New Life cycle state: " + pNewState);
        }
        aLifeState = pNewState;

        // States without a case, such as READY_TO_IDENTIFY and IDENTIFIED, change only the
        // internal state and leave the session state as it was.
        switch (pNewState) {
            case CONNECTED:
                aDevUnitSession.setState(SessionState.CONNECTED);
                break;
            case RUNNING_IDENTIFICATION:
                aDevUnitSession.setState(SessionState.RUNNING_IDENTIFICATION);
                break;
            case CHOOSE_SERVICE:
                aDevUnitSession.setState(SessionState.IDENTIFIED);
                break;
            case SYNCHRONIZING_SERVICE:
                aDevUnitSession.setState(SessionState.SYNCHRONIZING_SERVICE);
                break;
            case READY_TO_RUN_SERVICE:
                aDevUnitSession.setState(SessionState.SERVICE_SYNCHRONIZED);
                break;
            case RUNNING_SERVICE:
                aDevUnitSession.setState(SessionState.RUNNING_SERVICE);
                break;
            case SUCCESSFULLY_TERMINATED:
                aDevUnitSession.setState(SessionState.SERVICE_COMPLETED);
                break;
            case FAILURE_TERMINATED:
                aDevUnitSession.setState(SessionState.FAILED);
                break;
            default:
                break;
        }
    }

    /**
     * Runs a re-identification of the device unit.
     * 
     * @param pProgressMonitor A progress monitor showing the progress.
     * @throws EmmaException if the re-identification does not succeed
     */
    @Override
    public void reIdentify(final ProgressMonitor pProgressMonitor) throws EmmaException {
        DeviceUnitLifeCycleState vNextState;
        synchronized (aStateChangeSemaphore) {
            // Re-identification is allowed only while a service is being chosen, that is after a
            // first identification.
            if (aLifeState != DeviceUnitLifeCycleState.CHOOSE_SERVICE) {
                SessionState vState = aDevUnitSession.getState();
                throw createEmmaException(CoreAdapterErrorCodes.EC_B5_01F,
                        "Not possible to start re-identification from: " + vState);
            }
            vNextState = DeviceUnitLifeCycleState.READY_TO_IDENTIFY;
            setLifeStateInternal(vNextState);
        }

        // Runs outside the lock so that the identification itself does not block other state
        // changes; the state returns to CHOOSE_SERVICE afterwards unless it has terminated, and
        // waiters are woken in either case.
        try {
            identify(pProgressMonitor, false);
        } finally {
            synchronized (aStateChangeSemaphore) {
                if (!aLifeState.isTerminated()) {
                    setLifeStateInternal(DeviceUnitLifeCycleState.CHOOSE_SERVICE);
                }
                aStateChangeSemaphore.notifyAll();
            }
        }
    }

    /**
     * @param pProgressMonitor A progress monitor showing the progress.
     * @param pIsDWModeActive Flag indicating that the identification is performed in DeviceWire mode.
     */
    private void identify(final ProgressMonitor pProgressMonitor, final boolean pIsDWModeActive)
        throws EmmaException {

        synchronized (aStateChangeSemaphore) {
            if (aLifeState != DeviceUnitLifeCycleState.READY_TO_IDENTIFY) {
                SessionState vState = aDevUnitSession.getState();
                throw createEmmaException(CoreAdapterErrorCodes.EC_B5_01F,
                        "Not possible to start identification from: " + vState);
            }
        }

        // Starts as FAILURE_TERMINATED so that any exception thrown before the end of the try
        // block leaves the life cycle failed.
        DeviceUnitLifeCycleState vNextState;
        vNextState = DeviceUnitLifeCycleState.FAILURE_TERMINATED;
        try {
            setLifeStateInternal(DeviceUnitLifeCycleState.RUNNING_IDENTIFICATION);

            final DeviceUnitDescriptor vDescriptor = aIdentificationExecutor.execute(pProgressMonitor, pIsDWModeActive);
            aDevUnitSession.setDescriptor(vDescriptor);

            // Set iconImageData in Device Unit
            Optional<Product> vProduct = vDescriptor.getMatchingProduct();
            // Icon and product id are set only when the descriptor matched a product; the icon
            // also needs a matching model.
            if (vProduct.isPresent()) {
                DeviceUnitImpl vDeviceUnit = aDevUnitSession.getDeviceUnit();

                Optional<Model> vModel = vDescriptor.getMatchingModel();
                if (vModel.isPresent()) {
                    byte[] vImageBytes = aProductMetadataServiceUtil.getImageBytes(vProduct.get(), vModel.get());
                    vDeviceUnit.setIconImageData(vImageBytes);
                }
                vDeviceUnit.setProductId(vProduct.get().getMetadata().getEssProductId());
            }

            // Reached only when everything above succeeded; the finally block then publishes
            // IDENTIFIED.
            vNextState = DeviceUnitLifeCycleState.IDENTIFIED;
        } finally {
            // Uses the internal setter, so no waiter is woken here; callers notify afterwards.
            // A state that has already terminated is kept.
            synchronized (aStateChangeSemaphore) {
                if (!aLifeState.isTerminated()) {
                    setLifeStateInternal(vNextState);
                }
            }
        }
    }

    /**
     * Runs the identification of the given controller device unit. Waits for the idication to be started, performs the
     * identification and waits for having completed the identification. If the identification fails an exception is
     * thrown.
     * 
     * @param pMonitor A progress monitor showing the progress of the synchronization.
     * @param pIsDWModeActive Flag indicating that the identification is performed in DeviceWise mode.
     */
    @Override
    public void runIdentification(final ProgressMonitor pMonitor, final boolean pIsDWModeActive)
        throws EmmaException {

        // Wait until the life cycle has left the connected state, meaning that the identification can start.
        synchronized (aStateChangeSemaphore) {
            // Loops to cope with spurious wake-ups and with notifications for other state changes.
            while (aLifeState == DeviceUnitLifeCycleState.CONNECTED && !aShutdown) {
                waitOnStateChangeSemaphore();
            }
        }
        try {
            identify(pMonitor, pIsDWModeActive);
        } finally {
            // Release the state machine by notifying after a successful or failed identification.
            synchronized (aStateChangeSemaphore) {
                // Wakes readyToIdentify, which is waiting for IDENTIFIED or a terminated state,
                // then blocks until selectAndRunService has moved on to CHOOSE_SERVICE.
                aStateChangeSemaphore.notifyAll();

                // Wait for the next state - choosing a service.
                waitOnState(DeviceUnitLifeCycleState.CHOOSE_SERVICE);
            }
        }

        // A failed identify leaves FAILURE_TERMINATED, which also ends waitOnState early, so the
        // failure is reported here instead of returning normally.
        if (aLifeState == DeviceUnitLifeCycleState.FAILURE_TERMINATED) {
            throw createEmmaException(CoreAdapterErrorCodes.EC_B5_020,
                    "Identification failed: " + getErrorMessageOrEmptyString());
        }
    }

    @Override
    /**
     * Marks the life cycle as ready to identify and waits for the identification to complete.
     * Returns false if the lifecycle has terminated and a shutdown was requested, so the identification should
     * be aborted.
     */
    public boolean readyToIdentify(final IdentificationExecutor pIdentificationExecutor) {
        synchronized (aStateChangeSemaphore) {
            // The executor must be stored before READY_TO_IDENTIFY is published, because identify
            // uses it as soon as it sees that state.
            aIdentificationExecutor = pIdentificationExecutor;
            setLifeStateInternal(DeviceUnitLifeCycleState.READY_TO_IDENTIFY);
            aStateChangeSemaphore.notifyAll();

            waitOnState(DeviceUnitLifeCycleState.IDENTIFIED);
        }
        // Returns false only when both a shutdown was requested and the state is terminated.
        if (aShutdown && aLifeState.isTerminated()) {
            return false;
        }
        return true;
    }

    /**
     * Waits for the life cycle to have a specific new state. The wait also ends if the life cycle reaches a
     * terminated state or if someone has decided to shutdown.
     * 
     * @param pDesiredState The desired new state.
     */
    private void waitOnState(final DeviceUnitLifeCycleState pDesiredState) {
        try {
            // Must be called while holding aStateChangeSemaphore. The wait ends at the desired
            // state, at any terminated state or on shutdown, so callers must check which of these
            // happened.
            while (aLifeState != pDesiredState && !aLifeState.isTerminated() && !aShutdown) {
                aStateChangeSemaphore.wait();
            }
        } catch (InterruptedException pInterruptedEx) {
            aShutdown = true;
            aLogger.error(CoreAdapterErrorCodes.EC_B5_019,
                    "Life cycle will terminate due to unexpected interrupt: " + pInterruptedEx.getMessage(),
                    pInterruptedEx);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the given service. Waits for the service controller to tell it when to start and finish.
     * 
     * @param pServiceFinder The service controller.
     */
    @Override
    public void selectAndRunService(final MatchingServiceFinder pServiceFinder) {
        synchronized (aStateChangeSemaphore) {

            // Stored before CHOOSE_SERVICE is published, since prepareServiceExecution uses it
            // once that state is visible.
            aServiceFinderAndExecutor = pServiceFinder;
            aDevUnitSession.setMatchingScriptFinder(pServiceFinder);
            setLifeStateInternal(DeviceUnitLifeCycleState.CHOOSE_SERVICE);
            aStateChangeSemaphore.notifyAll();

            // Wait for the service to complete.
            waitOnState(DeviceUnitLifeCycleState.SUCCESSFULLY_TERMINATED);
        }
    }

    @Override
    public ServiceExecutor prepareServiceExecution(final EssService pService,
            final SalesItem pSalesItem,
            final ProgressMonitor pDownloadPM)
        throws ServiceSynchronizationException {

        synchronized (aStateChangeSemaphore) {
            // A service can be prepared only from CHOOSE_SERVICE; this also blocks a second
            // preparation while one is running.
            if (aLifeState != DeviceUnitLifeCycleState.CHOOSE_SERVICE) {
                throw new ServiceSynchronizationException(
                        "The device unit has to be in identified state to execute a service. "
                                + "Current state is: "
                                + aDevUnitSession.getState());
            }

            final SupervisingProgressMonitor vDownloadPM = new SupervisingProgressMonitor(pDownloadPM);
            // Started before the state change so the monitor reports progress while the service is
            // synchronizing.
            vDownloadPM.beginTask(CoreMessages.SynchronizingService, -1, true);
            setLifeStateInternal(DeviceUnitLifeCycleState.SYNCHRONIZING_SERVICE);
            aStateChangeSemaphore.notifyAll();
            try {
                // Runs while the lock is still held, so every other state change waits until the
                // synchronization ends.
                ServiceExecutor vExecutor = aServiceFinderAndExecutor.prepareServiceExecution(pService,
                        pSalesItem,
                        vDownloadPM);

                setLifeStateInternal(DeviceUnitLifeCycleState.READY_TO_RUN_SERVICE);
                return vExecutor;
            } finally {
                vDownloadPM.callDoneIfNeeded();
                // Any exception in the preparation leaves the state failed, and waiters are woken
                // in either case.
                if (aLifeState != DeviceUnitLifeCycleState.READY_TO_RUN_SERVICE) {
                    setLifeStateInternal(DeviceUnitLifeCycleState.FAILURE_TERMINATED);
                }
                aStateChangeSemaphore.notifyAll();
            }
        }
    }

    @Override
    public void setFailed(final String pMessage, final Exception pCause) {
        // Fields are written outside the lock; the first reported message and cause are kept.
        aErrorMessage = aErrorMessage == null ? pMessage : aErrorMessage;
        aException = aException == null ? pCause : aException;
        aShutdown = true;
        synchronized (aStateChangeSemaphore) {
            setLifeStateInternal(DeviceUnitLifeCycleState.FAILURE_TERMINATED);
            aStateChangeSemaphore.notifyAll();
        }
    }

    /**
     * @return An error message if one exists, or else an empty string.
     */
    private String getErrorMessageOrEmptyString() {
        if (aErrorMessage != null) {
            return aErrorMessage;
        }
        return "";
    }

    @Override
    public String toString() {
        final StringBuilder vStrBldr = new StringBuilder("ServiceUIAdapter for ");
        vStrBldr.append(aDevUnitSession);
        return vStrBldr.toString();
    }

    /**
     * Creates an EMMA exception with the current internal error.
     * 
     * @param pErrorCode The error code of the status.
     * @param pErrorMessage The error message for the exception.
     * @return The EMMA exception containing as much information of the current failure as could be collected.
     */
    EmmaException createEmmaException(final CoreAdapterErrorCodes pErrorCode, final String pErrorMessage) {
        final Status vStatus = new Status(Status.ERROR, "com.velnenor.cs.ma.fc.core.adapter", pErrorMessage,
                aException);
        aLogger.error(pErrorCode, "About to throw EmmaException due to: " + pErrorMessage, aException);
        return new EmmaException(vStatus, pErrorCode);
    }

    @Override
    public void terminate() {
        aShutdown = true;
        // The abort is sent before the lock is taken, so a synchronization holding the lock in
        // prepareServiceExecution can return.
        if (aServiceFinderAndExecutor != null) {
            aServiceFinderAndExecutor.abortSynchDeviceDisconnected();
        }
        synchronized (aStateChangeSemaphore) {
            // A running service and a state that has already terminated are left unchanged; every
            // other state becomes FAILURE_TERMINATED.
            if (!isLifeState(DeviceUnitLifeCycleState.SUCCESSFULLY_TERMINATED,
                    DeviceUnitLifeCycleState.FAILURE_TERMINATED,
                    DeviceUnitLifeCycleState.RUNNING_SERVICE)) {
                setLifeStateInternal(DeviceUnitLifeCycleState.FAILURE_TERMINATED);
            }
            aStateChangeSemaphore.notifyAll();
        }
    }

    /**
     * @param pStates The states to compare against.
     * @return True if the current life state is one of the given states.
     */
    boolean isLifeState(DeviceUnitLifeCycleState... pStates) {
        for (DeviceUnitLifeCycleState vState : pStates) {
            if (aLifeState == vState) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void notifyStarted() {
        // Records which thread drives the state machine, so it should be called from that thread.
        String vThreadName = Thread.currentThread().getName();
        aDevUnitSession.setStateMachineThreadName(vThreadName);
    }
}

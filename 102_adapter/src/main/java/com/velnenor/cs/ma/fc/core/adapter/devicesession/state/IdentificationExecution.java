/*
 * Identification state of a device session. Unless the machine is shutting down, it registers the
 * unit with the notification listener and hands the returned lifecycle back to the state machine.
 * It then builds an IdentificationExecutorImpl that shares this state's lock and asks the
 * lifecycle to run identification with it. Afterwards it takes the lock before reading the
 * executor's outcome and chooses SERVICE_EXECUTION on success, otherwise FINISHED. A shutdown, or
 * a false answer from readyToIdentify, records result -28.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.device.io.generic.identification.IdentificationDeviceRestarter;
import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceNotificationListener;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionLifecycle;
import com.velnenor.cs.ma3.serviceclient.core.device.session.StateId;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;

import java.util.concurrent.locks.ReentrantLock;

class IdentificationExecution extends DeviceUnitState {
    private final USBDevice aServiceableUnit;
    /**
     * The same lock is passed to the executor; this state holds it only while reading the outcome,
     * so it waits while any other holder keeps it.
     */
    private final ReentrantLock aBlockStateMachine;
    private final IdentificationDeviceRestarter aIdDevRestarter;
    private final ServiceContext aServiceContext;
    private final DeviceNotificationListener aNotificationListener;
    private final com.velnenor.cs.device.io.generic.identification.IdentificationRunner aIdentificationRunner;
    private final DeviceUnitRegistrationResultHandler aRegistrationResultHandler;
    /**
     * Starts as FINISHED and only moves to SERVICE_EXECUTION on success, so every other path still
     * runs the Finished state.
     */
    private StateId aNextState;
    private final String aDeviceSessionID;

    public IdentificationExecution(USBDevice pServiceableUnit, IdentificationDeviceRestarter pRestarter,
            ServiceContext pContext, DeviceNotificationListener pNotificationListener,
            com.velnenor.cs.device.io.generic.identification.IdentificationRunner pIdentificationRunner,
            String pDeviceSessionID, DeviceUnitRegistrationResultHandler pResultHandler) {
        this.aServiceableUnit = pServiceableUnit;
        this.aBlockStateMachine = new ReentrantLock();
        this.aIdDevRestarter = pRestarter;
        this.aNextState = StateId.FINISHED;
        this.aServiceContext = pContext;
        this.aNotificationListener = pNotificationListener;
        this.aIdentificationRunner = pIdentificationRunner;
        this.aDeviceSessionID = pDeviceSessionID;
        this.aRegistrationResultHandler = pResultHandler;
    }

    @Override
    StateId execute(boolean pShutDown, CollectedDeviceUnitSessionTracking pStatsCollector) {
        if (!pShutDown) {
            // Register the device
            DeviceUnitSessionLifecycle vLifecycle = registerDevice();
            ProductRepository vProdRepo = getProductRepo();
            IdentificationExecutorImpl vIdExecutor = new IdentificationExecutorImpl(this.aBlockStateMachine,
                    this.aServiceContext,
                    pStatsCollector,
                    this.aServiceableUnit,
                    this.aIdentificationRunner,
                    this.aIdDevRestarter,
                    vProdRepo);
            // The returned flag and the executor's successful() are checked separately below and
            // can disagree.
            boolean vIsIdentified = vLifecycle.readyToIdentify(vIdExecutor);
            // The lock is shared with the identification executor; the result is checked only once it is acquired
            this.aBlockStateMachine.lock();
            try {
                // Success with a true flag leads to SERVICE_EXECUTION. Success with a false flag
                // still leads there but records -28. A failure with a false flag leads to FINISHED
                // with -28.
                if (vIdExecutor.successful()) {
                    // Successful identification
                    this.aNextState = StateId.SERVICE_EXECUTION;
                }
                // Otherwise the next state stays FINISHED.

                // Identification not ready or unsuccessful.
                if (!vIsIdentified) {
                    pStatsCollector.setResult(-28);
                }
            } finally {
                this.aBlockStateMachine.unlock();
            }
        } else {
            // State machine is shutting down
            pStatsCollector.setResult(-28);
        }
        return this.aNextState;
    }

    private ProductRepository getProductRepo() {
        // The result may be null if the service is not found; it is passed to the executor as it
        // is.
        return LookupServices.getService(getClass(), ProductRepository.class);
    }

    /**
     * Returns the lifecycle from unitAdded after storing it in the state machine, which also calls
     * notifyStarted on it.
     */
    private DeviceUnitSessionLifecycle registerDevice() {
        DeviceUnitSessionLifecycle vDevUnitLifecycle = this.aNotificationListener.unitAdded(this.aServiceableUnit,
                this.aDeviceSessionID);
        this.aRegistrationResultHandler.setDeviceUnitRegistrationResult(vDevUnitLifecycle);
        return vDevUnitLifecycle;
    }
}

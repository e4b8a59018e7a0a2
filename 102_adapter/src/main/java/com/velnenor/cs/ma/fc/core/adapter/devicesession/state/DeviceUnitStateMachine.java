/*
 * Drives one device session through a chain of states. execute first sets up the legacy stats
 * handler, a tracking collector, the USB port statistics and a service context. It then loops:
 * createServiceState builds the state object for the current ID, and that state's execute returns
 * the next ID, until createServiceState gives null for SHUTDOWN or an unlisted ID. The normal path
 * is PREPARE_DEVICE_SESSION, then IDENTIFICATION_EXECUTION, then SERVICE_EXECUTION or FINISHED,
 * and Finished returns SHUTDOWN. States call back through configureIdentification and
 * setDeviceUnitRegistrationResult to store the identification runner and the lifecycle, which
 * later states receive. shutDown may come from another thread: it adjusts the tracking result,
 * terminates the lifecycle and raises a volatile flag.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.ConnectionInfo;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.DeviceIdentifiedEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.StateMachineFinishedEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.USBSpeedEvent;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma3.serviceclient.core.communication.CoreCloser;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceNotificationListener;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionLifecycle;
import com.velnenor.cs.ma3.serviceclient.core.device.session.StateId;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreMessages;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;
import com.velnenor.cs.ma3.serviceclient.core.service.state.identification.IdentificationDeviceRestarterImpl;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.DeviceSessionHandler;
import com.velnenor.cs.osdeviceservice.api.USBLocation;

import java.util.Optional;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class DeviceUnitStateMachine
        implements
            IdentificationConfiguration,
            DeviceUnitRegistrationResultHandler {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final ConnectionInfo aConnectionInfo;
    private final DeviceNotificationListener aDeviceNotificationListener;
    private final USBDevice aServiceableUnit;
    /**
     * Written only by the loop in execute; it holds the ID of the state about to run, or the one
     * that just returned.
     */
    private StateId aCurrentStateId;
    private ServiceContext aServiceContext;
    /**
     * Stays null until configureIdentification is called; IdentificationExecution receives
     * whatever value it holds when that state is created.
     */
    private IdentificationRunner aIdentificationRunner;
    // Lifecycle returned when the unit was registered at the notification listener
    private DeviceUnitSessionLifecycle aLifecycleCallback;
    /**
     * Volatile because execute assigns it on the device thread while shutDown reads it from the
     * caller's thread.
     */
    private volatile CollectedDeviceUnitSessionTracking aTrackingCollector;
    private DeviceSessionHandler aLegacyStatsHndlr;
    private final String aDeviceSessionID;
    /**
     * Read once per loop pass when a state is executed, so a shutdown does not interrupt the
     * running state; only the next state sees it.
     */
    private volatile boolean aIsShuttingDown;

    public DeviceUnitStateMachine(USBDevice pServiceableUnit,
            ConnectionInfo pConnectionInfo,
            DeviceNotificationListener pDeviceNotificationListener,
            String pDeviceSessionID) {
        this.aServiceableUnit = pServiceableUnit;
        this.aConnectionInfo = pConnectionInfo;
        this.aDeviceNotificationListener = pDeviceNotificationListener;
        this.aIsShuttingDown = false;
        this.aDeviceSessionID = pDeviceSessionID;
        this.aLogger.bindToSession(pDeviceSessionID);
    }

    public void execute() {
        aLogger.debug("Service state machine starting.");
        // Services and the tracking collector are set up here, on the device thread, not in the
        // constructor; shutDown before this point finds no collector to adjust.
        this.aLegacyStatsHndlr = LookupServices.getService(getClass(), DeviceSessionHandler.class);
        this.aTrackingCollector = new TrackingCollector(this.aDeviceSessionID,
                this.aServiceableUnit.getChannel().getUniqueDeviceId(),
                FrameworkUtil.getBundle(getClass()).getBundleContext());
        this.aTrackingCollector.setClientStartTime(System.currentTimeMillis());
        setUSBLocationStatistics(this.aServiceableUnit);
        this.aServiceContext = new ServiceContextImpl(this.aServiceableUnit, this.aTrackingCollector);

        boolean vHasExecutedFinishedState = false;
        // Every run starts from session preparation, whatever state a previous run reached.
        this.aCurrentStateId = com.velnenor.cs.ma3.serviceclient.core.device.session.StateId.PREPARE_DEVICE_SESSION;
        DeviceUnitState vCurrentState = createServiceState(this.aCurrentStateId);

        try {
            while (vCurrentState != null) {
                aLogger.debug("Service state machine is about to execute state: {}", this.aCurrentStateId);
                // FINISHED is marked before it runs, so an exception thrown inside Finished does
                // not make the catch block run it a second time.
                if (this.aCurrentStateId == com.velnenor.cs.ma3.serviceclient.core.device.session.StateId.FINISHED) {
                    vHasExecutedFinishedState = true;
                }
                com.velnenor.cs.ma3.serviceclient.core.device.session.StateId vPreviousState = this.aCurrentStateId;
                // Each state receives the current shutdown flag and the shared collector, and
                // returns the ID of the next state.
                this.aCurrentStateId = vCurrentState.execute(this.aIsShuttingDown, this.aTrackingCollector);
                // The identified event is sent whenever the identification state returns normally,
                // whether identification succeeded or not.
                if (com.velnenor.cs.ma3.serviceclient.core.device.session.StateId.IDENTIFICATION_EXECUTION.equals(vPreviousState)) {
                    this.sendEvent(new DeviceIdentifiedEvent(this.aDeviceSessionID));
                }
                vCurrentState = createServiceState(this.aCurrentStateId);
            }
        } catch (Error pErr) {
            aLogger.error(CoreErrorCodes.EC_A3_053, "Serious unexpected error occurred, will terminate application.",
                    pErr);
            closeApplication(CoreMessages.SeriousError + pErr.getMessage());
        } catch (Exception pEx) {
            aLogger.error(CoreErrorCodes.EC_A3_076, "Unknown script error occurred", pEx);
            // For example, an exception during SERVICE_EXECUTION sets result -31 and runs Finished
            // with shutdown set to true; the SHUTDOWN it returns is not used here.
            if (!vHasExecutedFinishedState) {
                // The state was interrupted because of unexpected error, but finished state must be done anyway.
                this.aTrackingCollector.setResult(-31);
                DeviceUnitState vFinishedState = createServiceState(
                        com.velnenor.cs.ma3.serviceclient.core.device.session.StateId.FINISHED);
                vFinishedState.execute(true, this.aTrackingCollector);
            }
            // The lifecycle is null when the failure happened before IdentificationExecution
            // registered the unit, and then no failure is reported to it.
            if (this.aLifecycleCallback != null) {
                this.aLifecycleCallback.setFailed(CoreMessages.UnknownError, pEx);
            }
        } finally {
            aLogger.debug("Service state machine finished.");
            // Sent on every exit from execute, including after an Error or the fallback Finished
            // run.
            this.sendEvent(new StateMachineFinishedEvent(this.aDeviceSessionID));
        }
    }

    @Override
    public void configureIdentification(IdentificationRunner pIdentificationRunner) {
        this.aIdentificationRunner = pIdentificationRunner;
    }

    /**
     * Only adjusts the tracking result while the collector exists and reports running. A
     * management stop always overrules the result with 29. On a disconnect, a negative result such
     * as -5 becomes -28, while zero or positive results are kept. The lifecycle is terminated
     * before the flag is set, so the loop only notices the shutdown when the next state starts.
     */
    public void shutDown(boolean pEntireDeviceManagementStopped) {
        if (this.aTrackingCollector != null && this.aTrackingCollector.isRunning()) {
            this.aTrackingCollector.setDeviceDisconnectDetected();
            aLogger.debug("Shut down of state machine while tracking collector is active. Previous nor coming errors can be trusted if negative.");
            if (pEntireDeviceManagementStopped) {
                aLogger.debug("Reason for shutdown is that device managment has been stopped");
                this.aTrackingCollector.overruleResult(29);    // Device management stopped
            } else {
                aLogger.debug("Reason for shutdown is device disconnect");
                int vTrackingResult = this.aTrackingCollector.getResult();
                if (vTrackingResult < 0) {
                    if (!(vTrackingResult == 29)) { // Device management stopped
                        this.aTrackingCollector.overruleResult(-28); // Disconnect detected
                    }
                }
            }
        }
        if (this.aLifecycleCallback != null) {
            this.aLifecycleCallback.terminate();
        }
        this.aIsShuttingDown = true;
    }

    /**
     * Each call builds a fresh state object, so per-state fields such as IdentificationExecution's
     * lock and next state do not carry over between runs.
     */
    DeviceUnitState createServiceState(StateId pStateID) {
        switch (pStateID) {
            case PREPARE_DEVICE_SESSION:
                return new PrepareDeviceSession(this.aServiceableUnit,
                        this.aConnectionInfo,
                        this,
                        this.aLegacyStatsHndlr);
            case IDENTIFICATION_EXECUTION:
                return new IdentificationExecution(this.aServiceableUnit,
                        new IdentificationDeviceRestarterImpl(this.aServiceableUnit),
                        this.aServiceContext,
                        this.aDeviceNotificationListener,
                        this.aIdentificationRunner,
                        this.aDeviceSessionID,
                        this);
            case SERVICE_EXECUTION:
                // Run service scripts
                return new ServiceExecution(getServiceContext(), getLifecycle());
            // Returning null ends the loop in execute; the default branch has the same effect for
            // any unlisted ID.
            case SHUTDOWN:
                return null;
            case FINISHED:
                // Reporting statistics and removing the restarting device
                return new Finished(this.aServiceableUnit, this.aLegacyStatsHndlr);
            default:
                return null;
        }
    }

    ServiceContext getServiceContext() {
        return this.aServiceContext;
    }

    /**
     * Looks up the closer service through a named bundle. If the bundle or the service reference
     * is missing, nothing happens and the application keeps running.
     */
    static void closeApplication(String pMessage) {
        Bundle vBundle = Platform.getBundle("com.velnenor.cs_ma3_client_sc");
        if (vBundle != null) {
            BundleContext vBundleContext = vBundle.getBundleContext();
            ServiceReference<CoreCloser> vServiceReference = vBundleContext.getServiceReference(CoreCloser.class);
            if (vServiceReference != null) {
                CoreCloser vCloser = vBundleContext.getService(vServiceReference);
                vCloser.closeApplication(false, pMessage);
            }
        }
    }

    /**
     * Called from IdentificationExecution.registerDevice on the device thread. notifyStarted is
     * invoked immediately, so a null lifecycle here throws a NullPointerException.
     */
    @Override
    public void setDeviceUnitRegistrationResult(DeviceUnitSessionLifecycle pRegistrationResult) {
        this.aLifecycleCallback = pRegistrationResult;
        this.aLifecycleCallback.notifyStarted();
    }

    DeviceUnitSessionLifecycle getLifecycle() {
        return this.aLifecycleCallback;
    }

    /**
     * Records the port as the hub path and the port number joined by a colon; for example, port 3
     * gives the hub path followed by ":3". It also posts the USB speed. It needs the device's
     * channel and USB location to be non-null.
     */
    private void setUSBLocationStatistics(USBDevice pServiceableUnit) {
        GenericChannel vChannel = pServiceableUnit.getChannel();
        USBLocation vUsbLocation = vChannel.getUSBLocation();
        String vHubPath = vUsbLocation.getUSBHubDevicePath();
        long vPortNbr = vUsbLocation.getUSBHubPortNumber();
        this.aTrackingCollector.setUSBPort(vHubPath + ":" + vPortNbr);
        this.sendEvent(new USBSpeedEvent(vUsbLocation.getUSBDeviceSpeed()));
    }

    /**
     * The event service is looked up on every send; if none is found, the event is dropped without
     * notice.
     */
    private void sendEvent(Event pEvent) {
        this.getEventService().ifPresent(pEventService -> pEventService.postEvent(pEvent));
    }

    private Optional<EventService> getEventService() {
        return Optional.ofNullable(LookupServices.getServiceFromBundle(getClass(), EventService.class));
    }
}

/*
 * Runs the state machine for one device on its own thread. start creates the
 * DeviceUnitStateMachine and checks that the device has a channel. It then launches a daemon
 * thread, named by the device's GUIID and placed in a thread group shared by all runners, which
 * binds logging to the session and executes the machine. shutDown forwards to the machine and then
 * drops the reference. Before start, or after a first shutDown, it does nothing.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.runner;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.ConnectionInfo;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.ma.fc.core.adapter.devicesession.state.DeviceUnitStateMachine;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceNotificationListener;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

class StateMachineRunner {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final ThreadGroup DEVICE_THREAD_GROUP = new ThreadGroup("DEVICE_THREAD_GROUP");
    private final USBDevice aServiceableUnit;
    private final DeviceNotificationListener aDeviceNotificationListener;
    /**
     * Null until start assigns it and again after shutDown clears it; only this field links the
     * runner to its machine.
     */
    private DeviceUnitStateMachine aStateMachine;
    private final ConnectionInfo aConnectionInfo;
    private final String aDeviceSessionID;

    StateMachineRunner(USBDevice pServiceableUnit,
            ConnectionInfo pConnectionInfo,
            DeviceNotificationListener pDeviceNotificationListener,
            String pDeviceSessionID) {
        aServiceableUnit = pServiceableUnit;
        aConnectionInfo = pConnectionInfo;
        aDeviceNotificationListener = pDeviceNotificationListener;
        aDeviceSessionID = pDeviceSessionID;
    }

    /**
     * The flag is true when all device management stops and false for a single device disconnect.
     * Clearing the reference makes any further call a no-op.
     */
    void shutDown(boolean pEntireDeviceManagementStopped) {
        if (aStateMachine != null) {
            aStateMachine.shutDown(pEntireDeviceManagementStopped);
        }
        aStateMachine = null;
    }

    /**
     * Catches Throwable, so anything that still escapes the machine's own handlers, such as a
     * failure inside its catch or finally blocks, ends as a log entry instead of an uncaught
     * exception on the device thread.
     */
    protected void executeServiceStateMachine() {
        try {
            this.aStateMachine.execute();
        } catch (Throwable pThrowable) {
            aLogger.error(CoreErrorCodes.EC_A3_020, "Error when ececuting State mashine", pThrowable);
        }
    }

    void start() {
        aLogger.debug("Starting state machine");
        aLogger.debug("Unit: " + this.aServiceableUnit);
        this.aStateMachine = new DeviceUnitStateMachine(this.aServiceableUnit,
                this.aConnectionInfo,
                this.aDeviceNotificationListener,
                this.aDeviceSessionID);

        GenericChannel vActiveCommunicationChannel = aServiceableUnit.getChannel();
        // The machine already exists at this point, so if this throws, a later shutDown still
        // reaches it even though no thread was started.
        if (vActiveCommunicationChannel == null) {
            throw new IllegalStateException("Service started with no active channel");
        }
        String vGuiid = aServiceableUnit.getGUIID();
        Thread vServiceThread = new Thread(DEVICE_THREAD_GROUP, () -> {
            aLogger.bindToSession(aDeviceSessionID);
            aLogger.debug("Starting service thread.");
            executeServiceStateMachine();
            aLogger.debug("Service thread finished.");
        } , vGuiid);
        // As a daemon, the thread does not keep the JVM alive. Its priority is one step above
        // normal.
        vServiceThread.setDaemon(true);
        vServiceThread.setPriority(Thread.NORM_PRIORITY + 1);
        vServiceThread.start();
    }
}

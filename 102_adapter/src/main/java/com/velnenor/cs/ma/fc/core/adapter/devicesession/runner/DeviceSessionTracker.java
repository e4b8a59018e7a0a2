/*
 * Keeps one state machine runner per connected USB device, keyed by the device in a synchronized
 * map so that single put, get and remove calls are atomic. When a device is added, a runner is
 * built from its connection info and session ID, recorded in the map, and started. When a device
 * is removed, its runner is taken out of the map, shut down as a disconnect, and the listener is
 * told the unit is gone. When device management stops, every recorded runner is shut down with the
 * management-stopped flag and the map is emptied.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.runner;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.ConnectionInfo;
import com.velnenor.cs.device.io.generic.connection.device.DeviceListener;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceNotificationListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DeviceSessionTracker implements DeviceListener {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final Map<USBDevice, StateMachineRunner> aStateMachineRunnerMap;
    private final DeviceNotificationListener aDeviceNotificationListener;

    public DeviceSessionTracker(DeviceNotificationListener pDeviceNotificationListener) {
        aDeviceNotificationListener = pDeviceNotificationListener;
        aStateMachineRunnerMap = Collections.synchronizedMap(new HashMap<>());
    }

    @Override
    public void deviceAdded(USBDevice pDevice, String pSessionID) {
        aLogger.debug("DeviceAdded: " + pDevice);
        ConnectionInfo vConnectionInfo = pDevice.getConnectionInfo();
        StateMachineRunner vStateMachineRunner = new StateMachineRunner(pDevice, vConnectionInfo,
                aDeviceNotificationListener, pSessionID);
        // The runner is recorded before it is started, so a later deviceRemoved for the same
        // device can find it and shut it down.
        aStateMachineRunnerMap.put(pDevice, vStateMachineRunner);
        vStateMachineRunner.start();
    }

    @Override
    public void deviceManagementStopped() {
        Set<USBDevice> vUSBDevices = aStateMachineRunnerMap.keySet();
        for (USBDevice vDevice : vUSBDevices) {
            StateMachineRunner vStateMachineRunner = aStateMachineRunnerMap.get(vDevice);
            if (vStateMachineRunner != null) {
                // Passing true makes a running tracking collector record result 29 instead of a
                // disconnect code.
                vStateMachineRunner.shutDown(true);
            }
        }
        // Unlike deviceRemoved, this path sends no unitRemoved notification for the devices it
        // drops.
        aStateMachineRunnerMap.clear();
    }

    @Override
    public void deviceRemoved(USBDevice pDevice) {
        aLogger.debug("DeviceRemoved: " + pDevice);
        // An unknown device gives null here; the listener is still notified of the removal below.
        StateMachineRunner vStateMachineRunner = aStateMachineRunnerMap.remove(pDevice);
        if (vStateMachineRunner != null) {
            vStateMachineRunner.shutDown(false);
        }
        aDeviceNotificationListener.unitRemoved(pDevice);
    }
}

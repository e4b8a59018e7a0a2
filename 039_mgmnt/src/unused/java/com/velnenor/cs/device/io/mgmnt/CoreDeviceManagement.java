/*
 * Connects the OS device service to device analysis and tracks one device guardian per physical
 * location so devices can be restarted. start applies the filter, registers this object for OS
 * change events, feeds each already connected device that has a device config to the analyzer as a
 * DEVICE_ADDED event, and only then starts the event queue. Later OS events arrive through
 * handleDeviceChange and are appended to a queue built around the same analyzer. The restart
 * methods mark, wait on and drop guardians in the store the analyzer also holds. stop undoes start
 * in roughly reverse order.
 */
package com.velnenor.cs.device.io.mgmnt;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.DeviceConfigServiceUtility;
import com.velnenor.cs.device.io.generic.connection.DeviceEventAnalyzerImpl;
import com.velnenor.cs.device.io.generic.connection.device.DeviceEventQueue;
import com.velnenor.cs.device.io.generic.connection.device.DeviceFactory;
import com.velnenor.cs.device.io.generic.connection.device.DeviceFilter;
import com.velnenor.cs.device.io.generic.connection.device.DeviceListener;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.device.io.generic.connection.guardian.DeviceGuardian;
import com.velnenor.cs.device.io.generic.connection.guardian.DeviceGuardianStore;
import com.velnenor.cs.device.io.generic.connection.location.PhysicalLocation;
import com.velnenor.cs.device.io.mgmnt.internal.DeviceMgmntErrorCodes;
import com.velnenor.cs.osdeviceservice.api.DeviceChangeEventListener;
import com.velnenor.cs.osdeviceservice.api.DeviceEventAnalyzer;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.DeviceNodeEvent;
import com.velnenor.cs.osdeviceservice.api.OSDeviceService;
import com.velnenor.cs.osdeviceservice.factory.OSDeviceServiceFactory;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Main class of the USB host side device support.
 */
class CoreDeviceManagement implements DeviceChangeEventListener, DeviceRestartHandler {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final OSDeviceService aOSDeviceService = OSDeviceServiceFactory.getDeviceManagement();
    /**
     * Built with the same factory, guardian store and listener as this class, so the analyzer and
     * the restart methods work on one shared set of guardians keyed by physical location.
     */
    private final DeviceEventAnalyzer aDeviceEventAnalyzer;
    private final DeviceGuardianStore aDeviceGuardianStore = new DeviceGuardianStore();
    private final DeviceEventQueue aDeviceEventQueue;
    private final DeviceFactory aDeviceFactory = new DeviceFactory();
    private final DeviceListener aDeviceReadyListener;
    /**
     * Set and cleared only inside the synchronized start and stop; isRunning reads it without
     * taking the lock.
     */
    private boolean aIsRunning;

    /**
     * Create a device management with a listener.
     *
     * @param deviceListener
     *            the device listener notifying when devices are ready/unavailable.
     */
    CoreDeviceManagement(final DeviceListener deviceListener) {
        this.aDeviceReadyListener = deviceListener;
        // The listener field must be assigned first because it is passed in here, and the queue
        // below needs the finished analyzer.
        this.aDeviceEventAnalyzer = new DeviceEventAnalyzerImpl(aOSDeviceService, aDeviceFactory, aDeviceGuardianStore,
                aDeviceReadyListener);
        this.aDeviceEventQueue = new DeviceEventQueue(aDeviceEventAnalyzer);
    }

    @Override
    public void prepareForRestart(final USBDevice device) {
        // Guardians are looked up by physical location, not by device identity, so any device
        // object reporting the same location finds the same guardian.
        PhysicalLocation physicalLocation = device.getPhysicalLocation();
        DeviceGuardian guardian = aDeviceGuardianStore.get(physicalLocation);
        if (guardian != null) {
            aLogger.debug("Preparing for restart in location:" + physicalLocation);
            guardian.setRestarting();
        } else {
            aLogger.warn(DeviceMgmntErrorCodes.EC_D7_001, "prepareForRestart called for a device that isn't present: "
                    + device);
        }
    }

    @Override
    public void removeRestartingDevice(final USBDevice device) {
        PhysicalLocation physicalLocation = device.getPhysicalLocation();
        DeviceGuardian guardian = aDeviceGuardianStore.get(physicalLocation);
        // A guardian that is not marked restarting is left in place, so this call does not remove
        // a device that is merely connected.
        if (guardian != null && guardian.isRestarting()) {
            aLogger.info("Removing restarting device in location: " + physicalLocation);
            aDeviceGuardianStore.remove(guardian);
        }
    }

    @Override
    public USBDevice waitForRestart(final USBDevice device, final long timeout) {
        // Stays null when no guardian exists or when the wait is interrupted or fails with an I/O
        // error.
        USBDevice waitingDevice = null;
        PhysicalLocation physicalLocation = device.getPhysicalLocation();
        aLogger.debug("Waiting for restart in location:" + physicalLocation);
        DeviceGuardian guardian = aDeviceGuardianStore.get(physicalLocation);
        if (guardian != null) {
            try {
                waitingDevice = guardian.waitForRestart(timeout);
            } catch (InterruptedException ie) {
                // On failure the guardian is dropped through removeRestartingDevice, which removes
                // it only if it is still marked restarting.
                removeRestartingDevice(device);
                aLogger.info("Restart failed: " + ie);
            } catch (IOException ioe) {
                removeRestartingDevice(device);
                aLogger.info("Restart failed: " + ioe);
            }
        } else {
            aLogger.warn(DeviceMgmntErrorCodes.EC_D7_002, "Device '" + device
                    + "' was removed before waitForRestart");
        }
        return waitingDevice;
    }

    /**
     * Starts the device management.
     *
     * @param filter
     *            the device filter used to filter connected devices.
     */
    public synchronized void start(final DeviceFilter filter) {
        aIsRunning = true;
        aDeviceFactory.setDeviceFactoryFilter(filter);
        // Registered before the connected list is read, so a device plugged in during the scan
        // still raises an event; such events wait in the queue until it is started at the end of
        // this method.
        aOSDeviceService.addDeviceChangeEventListener(this);
        try {
            List<DeviceNode> connectedDevices = aOSDeviceService.getConnectedDevices();
            Iterator<DeviceNode> deviceIter = connectedDevices.iterator();
            while (deviceIter.hasNext()) {
                DeviceNode deviceNode = deviceIter.next();
                DeviceConfig deviceConfig = getDeviceConfig(deviceNode);
                // Devices without a config are skipped; an IOException from getDeviceConfig ends
                // the whole loop in the catch below, leaving later devices in the list unanalyzed.
                if (deviceConfig != null) {
                    // Runs on the calling thread, outside the event queue.
                    aDeviceEventAnalyzer.analyze(new DeviceNodeEvent(DeviceNodeEvent.EventType.DEVICE_ADDED,
                      deviceNode));
                }
            }
        } catch (IOException e) {
            // Happens when the connected devices can't be fetched from the native side.
            aLogger.warn(DeviceMgmntErrorCodes.EC_D7_003, "Could not get connected devices from native", e);
        }
        // Started last so queued live events are handled only after the initial scan.
        aDeviceEventQueue.start();
    }

    /**
     * Checks if the device management is running.
     *
     * @return a boolean showing if the device management is running or not.
     */
    public boolean isRunning() {
        return aIsRunning;
    }

    @Override
    public void handleDeviceChange(final DeviceNodeEvent deviceNodeEvent) {
        // Only enqueues; analysis happens when the queue processes the event.
        aDeviceEventQueue.addLast(deviceNodeEvent);
    }

    /**
     * The main termination method that terminate and close any open instances in sub packages.
     */
    synchronized void stop() {
        // The queue is stopped first so no further event reaches the analyzer while guardian
        // channels are being closed.
        aDeviceEventQueue.stop();
        aIsRunning = false;
        for (DeviceGuardian guardian : aDeviceGuardianStore.getAll()) {
            guardian.closeChannel();
        }
        aDeviceReadyListener.deviceManagementStopped();
        aOSDeviceService.removeDeviceChangeEventListener(this);
        // Events still pending are discarded, and the guardian store is emptied, so a later start
        // begins with no old state.
        aDeviceEventQueue.clear();
        aDeviceGuardianStore.clear();
        aLogger.debug("The device management has stopped.");
    }

    private DeviceConfig getDeviceConfig(final DeviceNode deviceNode) throws IOException {
        aLogger.debug("Fetching a device config for connected device");
        // The bundle context is fetched again on each call rather than kept in a field.
        BundleContext context = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        return new DeviceConfigServiceUtility(context).getDeviceConfigService(deviceNode);
    }

}

/*
 * Tracks USB devices for a bundle and hands them to a device listener. start() registers for OS
 * device-change events, then passes each already-connected device that has a device config
 * straight to the event analyzer as a synthetic DEVICE_ADDED event. Only after that scan does it
 * start the event queue, which analyzes later OS events. The guardian store, keyed by physical
 * location, is shared with the analyzer and carries the restart handshake: prepareForRestart marks
 * a guardian, waitForRestart blocks on it, and removeRestartingDevice drops it.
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
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Serves both as the OS event listener and as the restart handler that the controller registers as
 * a service.
 */
class CoreDeviceManagement implements DeviceChangeEventListener, DeviceRestartHandler {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final OSDeviceService aOSDeviceService = OSDeviceServiceFactory.getDeviceManagement();
    private final DeviceEventAnalyzer aDeviceEventAnalyzer;
    /**
     * Looked up by physical location in the restart methods, so a guardian must exist before
     * prepareForRestart or waitForRestart can act.
     */
    private final DeviceGuardianStore aDeviceGuardianStore = new DeviceGuardianStore();
    private final DeviceEventQueue aDeviceEventQueue;

    private final DeviceFactory aDeviceFactory = new DeviceFactory();
    private final DeviceListener aDeviceReadyListener;
    private boolean aIsRunning;

    /**
     * Constructs the CoreDeviceManagement.
     * @param pDeviceListener to send notification to.
     */
    CoreDeviceManagement(final DeviceListener pDeviceListener) {
        aDeviceReadyListener = pDeviceListener;
        // The analyzer gets the same factory, store and listener, so guardians it creates are the
        // ones the restart methods find.
        aDeviceEventAnalyzer = new DeviceEventAnalyzerImpl(aOSDeviceService, aDeviceFactory,
                aDeviceGuardianStore, aDeviceReadyListener);
        aDeviceEventQueue = new DeviceEventQueue(aDeviceEventAnalyzer);
    }

    @Override
    public void prepareForRestart(final USBDevice pDevice) {
        PhysicalLocation vLocation = pDevice.getPhysicalLocation();
        DeviceGuardian vGuardian = aDeviceGuardianStore.get(vLocation);
        if (vGuardian != null) {
            aLogger.debug("Preparing for restart in location:" + vLocation);
            // The flag set here is what removeRestartingDevice checks and what waitForRestart
            // later waits on.
            vGuardian.setRestarting();
        } else {
            aLogger.warn(
                    DeviceMgmntErrorCodes.EC_D7_001,
                    "prepareForRestart called for a device that isn't present: " + pDevice);
        }
    }

    @Override
    public void removeRestartingDevice(final USBDevice pDevice) {
        PhysicalLocation vLocation = pDevice.getPhysicalLocation();
        DeviceGuardian vGuardian = aDeviceGuardianStore.get(vLocation);
        // Only a guardian already marked restarting is removed, so a normal device at the same
        // location is left in the store.
        if (vGuardian != null && vGuardian.isRestarting()) {
            aLogger.info("Removing restarting device in location: " + vLocation);
            aDeviceGuardianStore.remove(vGuardian);
        }
    }

    @Override
    public USBDevice waitForRestart(final USBDevice pDevice, final long pTimeout) {
        USBDevice vReturn = null;

        PhysicalLocation vLocation = pDevice.getPhysicalLocation();
        aLogger.debug("Waiting for restart in location:" + vLocation);

        DeviceGuardian vGuardian = aDeviceGuardianStore.get(vLocation);
        if (vGuardian != null) {
            try {
                // vReturn stays null both when no guardian is present and when waiting throws.
                vReturn = vGuardian.waitForRestart(pTimeout);
            } catch (InterruptedException | IOException pEx) {
                // On interruption or an I/O failure the restarting guardian is dropped, and the
                // caller gets null.
                removeRestartingDevice(pDevice);
                aLogger.info("Restart failed: " + pEx);
            }
        } else {
            aLogger.warn(
                    DeviceMgmntErrorCodes.EC_D7_002,
                    "Device '" + pDevice + "' was removed before waitForRestart");
        }
        return vReturn;
    }

    /**
     * Scans connected devices and begin managing them. Does not throw any exceptions.
     * @param pDeviceFactoryFilter A filter to determine if a supported device should be
     * created and started.
     */
    public synchronized void start(final DeviceFilter pDeviceFactoryFilter) {
        // Set before the scan, so isRunning reports true even if the scan fails.
        aIsRunning = true;
        aDeviceFactory.setDeviceFactoryFilter(pDeviceFactoryFilter);

        // Registered before the scan, so devices reported while scanning reach handleDeviceChange
        // and wait in the queue, which is started only after the scan.
        aOSDeviceService.addDeviceChangeEventListener(this);
        try {
        // Scan for already connected devices.
            List<DeviceNode> vConnectedDevices = aOSDeviceService.getConnectedDevices();

            for (DeviceNode vDevInfo : vConnectedDevices) {
                // getDeviceConfig can throw IOException; the shared catch then ends the scan, and
                // no remaining device is analyzed.
                DeviceConfig vDeviceConfig = getDeviceConfig(vDevInfo);
                // A null config means the device is not added.
                if (vDeviceConfig != null) {
                    DeviceNodeEvent vDeviceChangeEvent = new
                            DeviceNodeEvent(
                                    DeviceNodeEvent.EventType.DEVICE_ADDED,
                                    vDevInfo);
                    // Analyzed on the calling thread, bypassing the queue.
                    aDeviceEventAnalyzer.analyze(vDeviceChangeEvent);
                }
            }

        } catch (IOException pEx) {
            aLogger.warn(DeviceMgmntErrorCodes.EC_D7_003,
                    "Could not get connected devices from native", pEx);
        }
        // Outside the try, so the queue starts even when listing connected devices failed.
        aDeviceEventQueue.start();
    }

    /**
     * Checks if this is running.
     * @return true if this has been started.
     */
    public boolean isRunning() {
        return aIsRunning;
    }

    /**
     * This is called when we received an event from the os about a device that has been added
     * or removed.
     * @param pEvent The event from the os that we have to analyze.
     */
    public void handleDeviceChange(final DeviceNodeEvent pEvent) {
        // Only enqueues; the analysis runs later on the queue's side.
        aDeviceEventQueue.addLast(pEvent);
    }

    /**
     * Stops the device management and releases all managed devices.
     */
    synchronized void stop() {
        // The queue is stopped first, so no event is analyzed while guardians are being closed.
        aDeviceEventQueue.stop();
        aIsRunning = false;
        List<DeviceGuardian> vGuardianList = aDeviceGuardianStore.getAll();
        for (DeviceGuardian vGuardian : vGuardianList) {
            vGuardian.closeChannel();
        }
        // The listener is told only after every guardian's channel is closed.
        aDeviceReadyListener.deviceManagementStopped();
        aOSDeviceService.removeDeviceChangeEventListener(this);
        // Cleared after the listener is removed, so events queued late are dropped before a
        // restart.
        aDeviceEventQueue.clear();
        aDeviceGuardianStore.clear();
        aLogger.debug("The device management has stopped.");
    }

    private DeviceConfig getDeviceConfig(final DeviceNode pDeviceNode) throws IOException {
        aLogger.debug("Fetching a device config for connected device");
        // A new utility is created for each lookup, using this class's bundle context.
        BundleContext vBundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        DeviceConfigServiceUtility vDeviceConfigServiceUtility =
                new DeviceConfigServiceUtility(vBundleContext);
        return vDeviceConfigServiceUtility.getDeviceConfigService(pDeviceNode);
    }
}

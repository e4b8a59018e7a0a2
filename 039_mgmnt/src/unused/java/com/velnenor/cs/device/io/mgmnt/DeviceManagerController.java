package com.velnenor.cs.device.io.mgmnt;

import com.velnenor.cs.device.io.generic.connection.device.DeviceFilter;
import com.velnenor.cs.device.io.generic.connection.device.DeviceListener;

import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

/**
 * Instantiates and initializes the single instance of {@link CoreDeviceManagement}.
 */
public final class DeviceManagerController {

    private static CoreDeviceManagement aCoreDeviceMgmnt;
    private static ServiceRegistration<DeviceRestartHandler> aRestartHandlerService = null;

    private DeviceManagerController() {
    }

    private static synchronized CoreDeviceManagement createDeviceManager(
            final DeviceListener deviceReadyListener) {
        // Created lazily and only once. While an instance exists, the listener passed in later
        // calls is ignored.
        if (aCoreDeviceMgmnt == null) {
            aCoreDeviceMgmnt = new CoreDeviceManagement(deviceReadyListener);
        }
        return aCoreDeviceMgmnt;
    }
    /**
     * Set a device listener to be notified of when some devices
     * are either available or unavailable.
     *
     * @param deviceListener
     *     listener to notify when device availability changes
     * @param deviceFilter
     *     Filter which selects the devices to handle
     */
    public static void activate(final DeviceListener deviceListener, final DeviceFilter deviceFilter) {
        if (deviceListener == null) {
            // Rejected before any state changes, so a null listener never creates an instance.
            throw new IllegalArgumentException("DeviceNotificationListener not null");
        }
        createDeviceManager(deviceListener);
        // A repeated activate while running neither restarts the management nor registers the
        // restart handler a second time.
        if (!aCoreDeviceMgmnt.isRunning()) {
            aCoreDeviceMgmnt.start(deviceFilter);
            aRestartHandlerService = FrameworkUtil.getBundle(DeviceManagerController.class)
                    .getBundleContext()
                    .registerService(DeviceRestartHandler.class, aCoreDeviceMgmnt, null);
        }
    }

    /**
     * Deactivates the device manager and stops the device management.
     */
    public static void deactivate() {
        if (aCoreDeviceMgmnt != null
            && aCoreDeviceMgmnt.isRunning()) {
                // The restart handler is unregistered before stop(), so no client can reach it
                // while the guardians are being closed.
                if (aRestartHandlerService != null) {
                    aRestartHandlerService.unregister();
                    aRestartHandlerService = null;
                }
                aCoreDeviceMgmnt.stop();
        }
        // Always cleared, even if the instance was never running, so the next activate builds a
        // fresh instance with its own listener.
        aCoreDeviceMgmnt = null;
    }

    /**
     * Checks whether the device manager is active or not.
     * @return a boolean showing if the device manager is active or not.
     */
    public static boolean isActive() {
        // A non-null instance that is not running counts as inactive.
        if (aCoreDeviceMgmnt != null && aCoreDeviceMgmnt.isRunning()) {
            return true;
        }
        return false;
    }
}

package com.velnenor.cs.device.io.mgmnt;

import com.velnenor.cs.device.io.generic.connection.device.DeviceFilter;
import com.velnenor.cs.device.io.generic.connection.device.DeviceListener;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

/**
 * This class controls the device management.
 * This enables a possibility to activate/deactivate device management.
 *
 */
public final class DeviceManagerController {
    /**
     * Only one instance exists per class loader. It is replaced only after deactivate sets it to
     * null.
     */
    private static CoreDeviceManagement aCoreDeviceMgmnt;
    private static ServiceRegistration<DeviceRestartHandler> aRestartHandlerService;

    private DeviceManagerController() {
    }

    /**
     * Creates a new instance of CoreDeviceManagement if there is none
     * @param pDeviceListener a reference to the API.
     * @return CoreDeviceManagement will return the instance.
     */
    private static synchronized CoreDeviceManagement createDeviceManager(
            final DeviceListener pDeviceListener) {
        if (aCoreDeviceMgmnt == null) {
            aCoreDeviceMgmnt = new CoreDeviceManagement(pDeviceListener);
        }
        return aCoreDeviceMgmnt;
    }

    /**
     * Start this.
     * Device Management will start to manage supported devices connected to your computer.
     *
     * @param pDeviceListener reference to the API.
     * @param pDeviceFactoryFilter A filter used to determine if a device should be created.
     */
    public static void activate(
            final DeviceListener pDeviceListener, final DeviceFilter pDeviceFactoryFilter) {
        if (pDeviceListener == null) {
            throw new IllegalArgumentException("DeviceNotificationListener not null");
        }
        // If a manager already exists, this listener is ignored and the first one stays in use.
        createDeviceManager(pDeviceListener);
        // activate the device management only if it is not running else skip.
        if (!aCoreDeviceMgmnt.isRunning()) {
            aCoreDeviceMgmnt.start(pDeviceFactoryFilter);
            BundleContext vBundleContext
            = FrameworkUtil.getBundle(DeviceManagerController.class).getBundleContext();
            // The restart handler is published only after start, so callers cannot reach it before
            // devices have been scanned.
            aRestartHandlerService = vBundleContext.registerService(
                    DeviceRestartHandler.class, aCoreDeviceMgmnt, null);
        }
    }

    /**
     * Stop this.
     * Device Management will stop to manage supported devices connected to your computer.
     */
    public static void deactivate() {
        if (aCoreDeviceMgmnt != null && aCoreDeviceMgmnt.isRunning()) {
            if (aRestartHandlerService != null) {
                // The service is unregistered before stop, so no restart calls reach a manager
                // that is clearing its guardians.
                aRestartHandlerService.unregister();
                aRestartHandlerService = null;
            }
            aCoreDeviceMgmnt.stop();
        }
        // Always cleared, so the next activate builds a fresh manager with the new listener.
        aCoreDeviceMgmnt = null;
    }

    /**
     * Checks if the Device Management is running.
     * @return boolean value
     */
    public static boolean isActive() {
        if (aCoreDeviceMgmnt != null && aCoreDeviceMgmnt.isRunning()) {
            return true;
        } else {
            return false;
        }
    }

}

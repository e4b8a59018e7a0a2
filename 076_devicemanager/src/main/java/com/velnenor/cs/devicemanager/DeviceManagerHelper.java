package com.velnenor.cs.devicemanager;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.devicemanager.api.DeviceInstanceInfo;
import com.velnenor.cs.devicemanager.api.DeviceInstanceMatch;
import com.velnenor.cs.devicemanager.api.DeviceManager;

import java.util.Collection;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Delegate class used to get access to the device manager service.
 */
public class DeviceManagerHelper {
    /**
     * Shared by all instances; every warning for an unavailable service goes through this logger.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Returns whether the current OS is 64-bit.
     */
    public boolean is64BitOS() {
        // The service is looked up again on each call, so a service registered or unregistered
        // since the previous call is picked up.
        DeviceManager service = getService();
        if (service != null) {
            return service.is64BitOS();
        }
        // False here means either a 32-bit OS or no service; callers cannot tell the two apart.
        aLogger.warn(DeviceManagerErrorCodes.EC_D2_A06, "Service unavailable, returning false");
        return false;
    }

    /**
     * Get an array of the unique Windows instance IDs (in the form
     * "classOrGuid\root\something_2345560") of all connected devices that
     * are not hubs, according to the device database cache which may not
     * exactly match the current state of the cs_daemon
     */
    public String[] getUniqueDeviceIds(int deviceState, int deviceType) {
        DeviceManager service = getService();
        if (service != null) {
            return service.getUniqueDeviceIds(deviceState, deviceType);
        }
        // Callers must handle null, which is distinct from an empty array returned by a live
        // service.
        aLogger.warn(DeviceManagerErrorCodes.EC_D2_A07, "Service unavailable, returning null");
        return null;
    }

    /**
     * Get the number of device instances matching the given device
     * description or hardware ID (depending on the property of each entry
     * in "devices") and possibly limited to devices matching the given
     * device state and type.
     * 
     * This is done using the database cache, so any change in the underlying
     * Windows device database may not be reflected in the result.
     */
    public int countDeviceInstances(
            DeviceInstanceMatch[] devices, int devstate, int devType) {
        DeviceManager service = getService();
        if (service != null) {
            return service.countDeviceInstances(devices, devstate, devType);
        }
        // Zero is returned both when nothing matches and when there is no service.
        aLogger.warn(DeviceManagerErrorCodes.EC_D2_A08, "Service unavailable, returning 0");
        return 0;
    }

    /**
     * Get instance info on the device with instance ID "instanceId"; if no
     * such device exists, then "devices" remains unchanged.
     */
    public void getDeviceInstanceInfo(String instanceId, int deviceState,
            Collection<DeviceInstanceInfo> devices) {
        DeviceManager service = getService();
        if (service != null) {
            // Results are added to the caller's collection, so an unchanged collection may mean no
            // such device or no service.
            service.getDeviceInstanceInfo(instanceId, deviceState, devices);
        } else {
            aLogger.warn(DeviceManagerErrorCodes.EC_D2_A09, "Service unavailable");
        }
    }

    /**
     * Block until any pending ChangeState(DIF_INSTALLDEVICE) actions have
     * completed, based on observation of change in states. Returns true if
     * the events finished and false if the timeout was reached or the
     * service is unavailable.
     * 
     * Note: be wary of a race condition if an install event happens on
     * another thread after the call to waitForPendingInstallEvents() begins;
     * with a very short timeout, it is possible for this to return
     * prematurely due to not seeing that the other install event has started.
     * With multi-threaded install events, it may be better to obtain a global
     * lock at a higher level to prevent another thread from starting an
     * event while this thread is waiting for existing installs to complete.
     */
    public boolean waitForPendingInstallEvents(long timeoutMilliseconds)
            throws InterruptedException {
        DeviceManager service = getService();
        if (service != null) {
            return service.waitForPendingInstallEvents(timeoutMilliseconds);
        }
        // The caller gets false both on timeout and when there is no service, so a false result
        // alone does not prove a timeout.
        aLogger.warn(DeviceManagerErrorCodes.EC_D2_A10,
                     "Service unavailable, returning false");
        return false;
    }

    /**
     * Get the DeviceManager service instance.
     */
    private DeviceManager getService() {
        // Outside an OSGi container the lookups return null, and the resulting
        // NullPointerException is the signal that no service exists.
        try {
            BundleContext context =
                FrameworkUtil.getBundle(this.getClass()).getBundleContext();
            // This can be null when no DeviceManager is registered; getService then fails on it
            // and the catch returns null.
            ServiceReference serviceRef =
            context.getServiceReference(DeviceManager.class.getName());
            return (DeviceManager) context.getService(serviceRef);
        } catch (NullPointerException e) {
            // Not accessed through the OSGi framework
            return null;
        }
    }
}

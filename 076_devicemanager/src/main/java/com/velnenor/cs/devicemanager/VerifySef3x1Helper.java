package com.velnenor.cs.devicemanager;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.devicemanager.api.DeviceInstanceInfo;
import com.velnenor.cs.devicemanager.api.FilterDriverChecker;

import java.util.LinkedList;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Contains the code needed to verify that sef3x1 is installed for all devices.
 */
public class VerifySef3x1Helper {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private LinkedList<DeviceInstanceInfo> aDeviceInstanceInfoList = null;

    /**
     * Returns true if the filter driver (sef3x1) is installed correctly
     *
     * @return True if filter driver (sef3x1) is installed correctly
     */
    public boolean isPresentOnAllDevices() {
        FilterDriverChecker filterDriverChecker = getFilterDriverChecker();
        if (filterDriverChecker != null) {
            if (filterDriverChecker.isPresentOnAllDevices()) {
                aLogger.debug("sef3x1 found to be installed correctly");
                return true;
            }
            aLogger.warn(DeviceManagerErrorCodes.EC_D2_A02, "sef3x1 found not to be installed correctly");
            return false;
        }
        // Without the checker service this returns false with no warning, so the log cannot tell
        // it from a silent failure.
        return false;
    }

    /**
     * Gives the result if reboot is required from filter driver (sef3x1)
     *
     * @return True if reboot is required
     */
    public boolean isRebootRequired() {
        FilterDriverChecker filterDriverChecker = getFilterDriverChecker();
        if (filterDriverChecker != null) {
            if (filterDriverChecker.isRebootRequired()) {
                aLogger.warn(DeviceManagerErrorCodes.EC_D2_A03, "sef3x1 needs reboot");
                return true;
            }
            aLogger.debug("sef3x1 does not need reboot");
            return false;
        }
        return false;
    }

    private synchronized FilterDriverChecker getFilterDriverChecker() {
        FilterDriverChecker filterDriverChecker = getService();
        if (filterDriverChecker != null) {
            // The list is filled once, on the first call that finds the service and the device ids;
            // if either is missing, the list stays null and is built on a later call.
            if (aDeviceInstanceInfoList == null) {
                DeviceManagerHelper helper = new DeviceManagerHelper();
                String[] uniqueIds = helper.getUniqueDeviceIds(0, 2);
                if (uniqueIds == null) {
                    return null;
                }
                aDeviceInstanceInfoList = new LinkedList<DeviceInstanceInfo>();
                // Every unique id returned for these arguments adds its instances to the same
                // list, so the checker sees the devices of all ids together.
                for (String uniqueId : uniqueIds) {
                    helper.getDeviceInstanceInfo(
                            uniqueId,
                            2,
                            aDeviceInstanceInfoList);
                }
            }
            // Configure runs on every call that returns the checker, even when the list is reused, so the checker always
            // holds this list and driver name before it is queried.
            filterDriverChecker.configure(aDeviceInstanceInfoList, "sef3x1"); //$NON-NLS-1$
        }
        return filterDriverChecker;
    }

    private FilterDriverChecker getService() {
        try {
            // A missing bundle, context or service reference shows up as a NullPointerException,
            // which is caught below and turned into null.
            BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
            return (FilterDriverChecker)bundleContext.getService(
                    bundleContext.getServiceReference(FilterDriverChecker.class.getName()));
        } catch (NullPointerException npe) {
            // bundle, context or service not available
        }

        return null;
    }
}

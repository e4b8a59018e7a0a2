/*
 * Asks an OSGi FilterDriverChecker service whether the seehcri filter driver is present on all
 * devices and whether a reboot is needed, logging each answer. Both public checks go through
 * getFilterDriverChecker, which looks up the service on every call, builds the device list once
 * from the USB root hubs and configures the checker before it is queried. Without the service,
 * both checks return false and log nothing.
 */
package com.velnenor.cs.devicemanager;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.devicemanager.api.DeviceInstanceInfo;
import com.velnenor.cs.devicemanager.api.FilterDriverChecker;

import java.util.LinkedList;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Contains the code needed to verify that seehcri is installed.
 */
public class VerifySeehcriHelper {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Stays null until the first call that finds the service, then is reused for every later call.
     */
    private LinkedList<DeviceInstanceInfo> aDeviceInstanceInfoList = null;

    /**
     * Returns true if the seehcri is installed correctly.
     *
     * @return True if seehcri is installed correctly
     */
    public boolean isPresentOnAllDevices() {
        FilterDriverChecker filterDriverChecker = getFilterDriverChecker();
        if (filterDriverChecker != null) {
            if (filterDriverChecker.isPresentOnAllDevices()) {
                aLogger.debug("seehcri found to be installed correctly");
                return true;
            }
            aLogger.warn(DeviceManagerErrorCodes.EC_D2_A00, "seehcri found not to be installed correctly");
            return false;
        }
        // No service: reported as not installed, without logging.
        return false;
    }

    /**
     * Gives the result if reboot is required for seehcri.
     *
     * @return True if reboot is required.
     */
    public boolean isRebootRequired() {
        FilterDriverChecker filterDriverChecker = getFilterDriverChecker();
        if (filterDriverChecker != null) {
            if (filterDriverChecker.isRebootRequired()) {
                aLogger.warn(DeviceManagerErrorCodes.EC_D2_A01, "seehcri needs reboot");
                return true;
            }
            aLogger.debug("seehcri does not need reboot");
            return false;
        }
        // No service: reported as no reboot needed, without logging.
        return false;
    }

    /**
     * Synchronized so two threads cannot both see the list as null and fill it twice.
     */
    private synchronized FilterDriverChecker getFilterDriverChecker() {
        FilterDriverChecker filterDriverChecker = getService();
        if (filterDriverChecker != null) {
            if (aDeviceInstanceInfoList == null) {
                aDeviceInstanceInfoList = new LinkedList<DeviceInstanceInfo>();
                new DeviceManagerHelper().getDeviceInstanceInfo(
                        "USB\\ROOT_HUB", //$NON-NLS-1$
                        2,
                        aDeviceInstanceInfoList);
            }
            // Runs on every call, even when the list is reused, so the checker holds this list and
            // driver name before each query.
            filterDriverChecker.configure(aDeviceInstanceInfoList, "seehcri"); //$NON-NLS-1$
        }
        return filterDriverChecker;
    }

    private FilterDriverChecker getService() {
        try {
            BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
            return (FilterDriverChecker)bundleContext.getService(
                    bundleContext.getServiceReference(FilterDriverChecker.class.getName()));
        } catch (NullPointerException npe) {
            // bundle, context or service not available
        }

        // Reached when a lookup step met a null and a NullPointerException was caught.
        return null;
    }
}

/*
 * Forwards availability checks, match-list setting and device removal to the DeviceRemover service
 * registered in the OSGi framework, looking the service up again on every call. When the lookup
 * yields no service, each method logs a warning with its own error code and falls back to false,
 * doing nothing, or 0 respectively.
 */
package com.velnenor.cs.deviceremover;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.deviceremover.api.DeviceMatchList;
import com.velnenor.cs.deviceremover.api.DeviceRemover;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class DeviceRemoverHelper {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    public boolean isAvailable() {
        DeviceRemover service = getService();

        if (service != null)
        {
            return service.isAvailable();
        }
        else
        {
            aLogger.warn(DeviceRemoverErrorCodes.EC_D2_507,"Service unavailable, returning false");
            return false;
        }
    }

    public void setDeviceMatchList(DeviceMatchList deviceMatchList) {
        DeviceRemover service = getService();

        if (service != null)
        {
            service.setDeviceMatchList(deviceMatchList);
        }
        else
        {
            aLogger.warn(DeviceRemoverErrorCodes.EC_D2_508,"Service unavailable");
        }
    }

    public int removeDevices() {
        DeviceRemover service = getService();

        if (service != null)
        {
            // The count comes straight from the service, so the 0 returned on the fallback path
            // cannot be told apart from a service that removed nothing.
            return service.removeDevices();
        }
        else
        {
            aLogger.warn(DeviceRemoverErrorCodes.EC_D2_509,"Service unavailable, returning 0");
            return 0;
        }
    }

    private DeviceRemover getService() {
        try {
            BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
            // The reference is fetched fresh on each call, so a service registered or replaced
            // after this helper was created is still found.
            return (DeviceRemover) ctx.getService(ctx.getServiceReference(DeviceRemover.class.getName()));
        }
        catch (NullPointerException ne)
        {
            // No bundle, context or registered service
            return null;
        }
    }

}

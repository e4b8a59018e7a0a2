/*
 * Restarts a USB device during identification and returns the channel of the device that comes
 * back. restart looks up a DeviceRestartHandler through the OSGi bundle context, lets it prepare,
 * runs the caller's restart action, then waits up to the timeout for the unit to reappear and uses
 * the channel of the returned unit. When no handler service is registered, or getService returns
 * null, the restart action is not run and the channel of the original unit is returned.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.state.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.device.io.generic.identification.ExceptionalRunnable;
import com.velnenor.cs.device.io.generic.identification.IdentificationDeviceRestarter;
import com.velnenor.cs.device.io.mgmnt.DeviceRestartHandler;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class IdentificationDeviceRestarterImpl implements IdentificationDeviceRestarter {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * The unit given at construction; restart never replaces this field, so every call starts from
     * it.
     */
    private final USBDevice        aServiceableUnit;

    public IdentificationDeviceRestarterImpl(final USBDevice aServiceableUnit) {
        super();
        this.aServiceableUnit = aServiceableUnit;
    }

    /**
     * prepareForRestart is called before the action and waitForRestart after it, both on the
     * original unit.
     */
    public GenericChannel restart(ExceptionalRunnable aRestartAction, long aTimeoutMillis)
            throws TimeoutException, IOException {

        USBDevice serviceableUnit = aServiceableUnit;
        aLogger.debug("Restarting device during identification: " + serviceableUnit);
        // Requires this class to be loaded from an OSGi bundle; outside one,
        // FrameworkUtil.getBundle returns null.
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        BundleContext bundleContext = bundle.getBundleContext();
        ServiceReference service =
                bundleContext.getServiceReference(DeviceRestartHandler.class);

        if (service != null) {
            DeviceRestartHandler restartHandler = (DeviceRestartHandler) bundleContext
                    .getService(service);

            if (restartHandler != null) {
                restartHandler.prepareForRestart(serviceableUnit);

                aRestartAction.run();

                USBDevice restartedUnit = restartHandler.waitForRestart(serviceableUnit, aTimeoutMillis);
                // Null means the unit did not come back within the timeout. For example, with
                // 30000, the exception message names a timeout of 30000 ms.
                if (restartedUnit == null) {
                    aLogger.info("Device did not show up again after restart (" + aTimeoutMillis
                                    + "ms): " + serviceableUnit);
                    throw new TimeoutException(
                            "The device did not show up again after restart (timeout "
                                    + aTimeoutMillis + " ms)");
                }
                aLogger.debug("Device restart during identification completed: " + serviceableUnit);
                serviceableUnit = restartedUnit;
            }
        }

        // Returns the restarted unit's channel when the handler reported one, and the original
        // unit's channel otherwise.
        return serviceableUnit.getChannel();
    }
}

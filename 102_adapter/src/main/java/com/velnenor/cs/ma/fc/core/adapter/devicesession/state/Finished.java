/*
 * Final state of a device session. It removes the device from the restart handler when that
 * service is present, reports the collector's exit state string to the logger, and stores the
 * session through the legacy stats handler when one was supplied. Any exception is logged and
 * swallowed. SHUTDOWN is always returned, which ends the state machine loop, and the shutdown flag
 * is not consulted.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.device.io.mgmnt.DeviceRestartHandler;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.device.session.StateId;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.DeviceSessionHandler;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

class Finished extends DeviceUnitState {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private USBDevice aDevice;
    private final DeviceSessionHandler aDeviceSessionHandler;

    Finished(USBDevice pDevice, DeviceSessionHandler pLegacyStatsHndlr) {
        this.aDevice = pDevice;
        this.aDeviceSessionHandler = pLegacyStatsHndlr;
    }

    /**
     * Removal is skipped when either the service reference or the service object is missing.
     */
    private void removeRestartingDevice() {
        USBDevice vUSBPhoneUnit = this.aDevice;
        BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ServiceReference<DeviceRestartHandler> vRestartServiceRef = vBundleContext
                .getServiceReference(DeviceRestartHandler.class);
        if (vRestartServiceRef != null) {
            DeviceRestartHandler vDeviceRestartHandler = vBundleContext.getService(vRestartServiceRef);
            if (vDeviceRestartHandler != null) {
                vDeviceRestartHandler.removeRestartingDevice(vUSBPhoneUnit);
            }
        }
    }

    @Override
    StateId execute(boolean pShutdown, CollectedDeviceUnitSessionTracking pTrackingCollector) {
        try {
            // Removal runs first, so an exception here skips both the exit state report and the
            // session storage.
            removeRestartingDevice();
            aLogger.reportSessionExitState(pTrackingCollector.getCurrentExitStateString());
            // The handler comes from a service lookup in the state machine and may be null, in
            // which case no session is stored.
            if (this.aDeviceSessionHandler != null) {
                this.aDeviceSessionHandler.storeDeviceSession(pTrackingCollector);
            }
        } catch (Exception ex) {
            aLogger.error(CoreErrorCodes.EC_A3_080,
                    "The finished service state failed due to unexpected exception ("
                            + ex.getClass().getName() + "): "
                            + ex.getMessage(), ex);
        }
        // Returned even after a failure, so the loop always stops after this state.
        return StateId.SHUTDOWN;
    }
}

/*
 * Asks the OSGi service registry for a TamperedDeviceDetector and, when it reports the given
 * descriptor as tampered, marks that descriptor through its concrete implementation type.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.state.identification;

import com.velnenor.cs.ma.fc.core.validate.TamperedDeviceDetector;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

/**
 * Checks whether the device is tampered and updates the passed descriptor accordingly.
 *
 */
public class TamperedDeviceCheck {

    public void updateTamperedStatus(final DeviceUnitDescriptor anUnitToCheck) {
        TamperedDeviceDetector tamperedDeviceDetector = getTamperdDeviceDetector();
        // With no detector registered, the descriptor stays unchanged and no exception is thrown,
        // even for an unsupported implementation.
        if (tamperedDeviceDetector == null) {
            return;
        }
        if (anUnitToCheck instanceof DeviceUnitDescriptorImpl) {
            if (tamperedDeviceDetector.isTampered(anUnitToCheck) == Boolean.TRUE) {
                final DeviceUnitDescriptorImpl descriptor = (DeviceUnitDescriptorImpl) anUnitToCheck;
                descriptor.markAsTampered();
            }
        }
        else {
            throw new IllegalArgumentException("Unsupported DeviceUnitDescriptor implementation.");
        }
    }

    private TamperedDeviceDetector getTamperdDeviceDetector() {
        // A new lookup is built on every call, so the detector is resolved fresh each time rather
        // than cached.
        final OSGiServiceLookUp serviceLookUp = new OSGiServiceLookUpUtil(getClass());
        return serviceLookUp.getService(TamperedDeviceDetector.class);
    }
}

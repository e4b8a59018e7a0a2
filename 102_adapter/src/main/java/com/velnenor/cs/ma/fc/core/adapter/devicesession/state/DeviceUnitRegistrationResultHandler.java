package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionLifecycle;

/**
 * This interface allows a implementor to receive the result of the device registration.
 */
public interface DeviceUnitRegistrationResultHandler
{
    /**
     * Called when the registration is completed.
     *
     * @param aLifecycleCallback  the DeviceUnitSessionLifecycle returned upon registration.
     *
     */
    void setDeviceUnitRegistrationResult(DeviceUnitSessionLifecycle aLifecycleCallback);
}

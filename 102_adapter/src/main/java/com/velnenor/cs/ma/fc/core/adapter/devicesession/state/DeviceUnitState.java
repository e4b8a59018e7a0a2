package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.device.session.StateId;

/**
 * Base class for the abstract states that run when a device session is carried out.
 */
abstract class DeviceUnitState
{
    /**
     * States are created by the state machine for each step and hold no shared state between
     * steps.
     */
    protected DeviceUnitState()
    {
        super();
    }

    /**
     * Runs the steps of the state.
     *
     * @param aIsScriptShuttingDown
     *            transition should be minimal
     * @param aStatistic
     *            the statistic to collect information
     * @return
     *            the id of the next state
     */
    abstract StateId execute(final boolean aIsScriptShuttingDown, CollectedDeviceUnitSessionTracking aStatistic);

}

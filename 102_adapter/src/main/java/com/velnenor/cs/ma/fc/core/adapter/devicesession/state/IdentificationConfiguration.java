package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;

/**
 * Implemented by the state machine so the preparation state can hand over the runner used later
 * for identification.
 */
public interface IdentificationConfiguration
{
    /**
     * Callback for configuring exactly how to perform identification.
     *
     * @param aIdentificationRunner  the callback to initiate identification.
     */
    void configureIdentification(IdentificationRunner aIdentificationRunner);
}

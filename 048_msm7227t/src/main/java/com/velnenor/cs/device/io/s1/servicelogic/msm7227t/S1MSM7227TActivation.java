/*
 * Runs the activation service: after initialize it asks the utilities to sign the SIM lock and
 * reset the sync status for the device's IMEI, then shuts down and reports success.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm7227t;

import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

/**
 * Handles Activation service with the device, given a {@code S1Protocol}
 * instance.
 */
class S1MSM7227TActivation extends S1MSM7227TServiceLogic {

    S1MSM7227TActivation(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MSM7227TActivation() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    public ServiceResult execute(ExecutingContext ctx, ExecutingServiceConfig conf) {
        // Replaced on both the normal and exception paths; any Exception from initialize through
        // shutdown becomes SERVICE_FAILED with a hint to customize the device first.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initialize(ctx, conf);
            log("Sending data to the device...");
            // Uses the channel, protocol and identifiers set up by initialize, so it must come
            // after that call.
            getUtils().signSimlockAndResetSyncStatus(getChannel(), ctx, conf, getProtocol(),
                    getIdentifiers().getIMEI());
            log("...data sent successfully.");
            log("Finalizing service...");
            shutdown();
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED,
                    "Make sure the device is properly customized before trying again.", e);
        }
        return result;
    }
}

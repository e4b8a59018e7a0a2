/*
 * Runs the ACTIVATION service. After initialize, the shared utilities sign the simlock over the
 * current channel and protocol using the device IMEI; the logic then shuts down and returns a
 * success result naming ACTIVATION with a fixed message. If the signing call throws one of the
 * declared exceptions, it propagates before shutdown is reached. Unlike the flashing logics in
 * this package, this one never sets the flash-in-progress flag and calls shutdown directly instead
 * of finalizeService.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x26;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSTicketServerException;

import java.io.IOException;

class S1MSM8x26Activation extends S1MSM8x26ServiceLogic {

    S1MSM8x26Activation(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MSM8x26Activation() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pServiceConfig)
        throws IOException, SignSimlockException, SECSAuthorizationException, SECSTicketServerException {
        // Initialize this object
        initialize(pContext, pServiceConfig);

        log("Sending data to the device...");
        // Sign simlock
        getUtils().signSimlock(getChannel(), pContext, pServiceConfig, getProtocol(), getIdentifiers().getIMEI());
        log("...data sent successfully.");
        // Shutdown comes before the result is built, so success is reported only after shutdown
        // returns without throwing.
        log("Finalizing service...");

        // shutdown this object
        shutdown();
        // create result object
        ServiceResult vResult =
            new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL, "Activation executed!", null,
                null, null);
        log("...successfully finalized.");
        return vResult;
    }

}

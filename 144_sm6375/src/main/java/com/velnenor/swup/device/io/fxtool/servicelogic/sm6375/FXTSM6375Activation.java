/*
 * Runs the activation service: after initService, it signs the SIM lock through the shared
 * utilities, using the device IMEI and the system info bytes read over the channel, then reports
 * ACTIVATION as SUCCESSFUL. The finally block passes the result through tryShutdownAndGetResult
 * and stores the loader logs, also when an earlier step throws.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.io.IOException;

class FXTSM6375Activation extends FXTSM6375ServiceLogic {

    FXTSM6375Activation(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6375Activation() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SignSimlockException {

        // Stays NOT_APPLICABLE if any step before the success line throws, and that value is what
        // tryShutdownAndGetResult then receives.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);
            log("Sending data to the device...");
            getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(),
                    getIdentifiers().getIMEI(), getProtocol().getSystemInfoBytes(getChannel()));
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            vResult = new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL,
                    "Activation executed!");
        } finally {
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }

        // Reached only when no exception escaped the try and finally blocks.
        log("...successfully finalized.");

        return vResult;
    }
}

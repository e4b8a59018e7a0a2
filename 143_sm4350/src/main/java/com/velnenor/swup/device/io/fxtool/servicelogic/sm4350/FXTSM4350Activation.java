package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.io.IOException;

class FXTSM4350Activation extends FXTSM4350ServiceLogic {

    FXTSM4350Activation(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM4350Activation() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SignSimlockException {

        // Starts as NOT_APPLICABLE, so if initService or signing throws, the finally block passes
        // this non-success value to the shutdown step.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {

            initService(pContext);

            log("Sending data to the device...");

            getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(),
                    getIdentifiers().getIMEI(), getProtocol().getSystemInfoBytes(getChannel()));

            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");

            vResult = new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL, "Activation executed!");
        } finally {

            // Runs on success and on failure, so the device is always asked to shut down and
            // loader logs are always saved; the returned result replaces vResult.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }

        // Reached only when nothing threw.
        log("...successfully finalized.");

        return vResult;
    }

}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250r2;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * Service logic for SM8250R2 Aged Battery Reset.
 */
class FXTSM8250R2AgedBatteryReset extends FXTSM8250R2ServiceLogic {
    /**
     * Creates a new FXTool SM8250R2 aged battery reset service logic.
     *
     * @param pProtocol The FX Tool protocol.
     * @param pServiceLogicUtils Utilities for FX Tool service logics.
     */
    FXTSM8250R2AgedBatteryReset(FxToolProtocol pProtocol,
            FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Creates a new FXTool SM8250R2 aged battery reset service logic.
     */
    FXTSM8250R2AgedBatteryReset() {
    }

    @Override
    public ServiceResult runService(
        ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {
        // Starts as NOT_APPLICABLE so a failure before the reset completes is reported that way to
        // the shutdown step.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);
            log("Sending data to the device...");
            sendAgedBatteryReset(pConfig);
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            // Always runs, so the device is shut down and loader logs are kept even when the reset
            // fails.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        // Reached only when neither the service nor the shutdown step threw.
        log("...successfully finalized.");
        return vResult;
    }
}

/*
 * Runs the advanced calibration service: initService, then sendAdvancedCalibration with the
 * service config, then a SUCCESSFUL result. In the finally block the result goes through
 * tryShutdownAndGetResult and the loader logs are stored, also when an earlier step throws.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

class FXTSM6375AdvancedCalibration extends FXTSM6375ServiceLogic {

    FXTSM6375AdvancedCalibration(FxToolProtocol pProtocol,
            FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6375AdvancedCalibration() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {

        // NOT_APPLICABLE is what tryShutdownAndGetResult receives when initService or
        // sendAdvancedCalibration throws.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);
            log("Sending data to the device...");
            sendAdvancedCalibration(pConfig);
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        // Logged only when neither the try nor the finally block threw.
        log("...successfully finalized.");
        return vResult;
    }
}

/*
 * Runs the aged battery reset service: initService, then sendAgedBatteryReset with the service
 * config, then a SUCCESSFUL result. The finally block always hands the result to
 * tryShutdownAndGetResult before storing the loader logs, so a failed run still reaches shutdown.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

class FXTSM6375AgedBatteryReset extends FXTSM6375ServiceLogic {

    FXTSM6375AgedBatteryReset(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6375AgedBatteryReset() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {
        // If initService or sendAgedBatteryReset throws, this NOT_APPLICABLE value is what reaches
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
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        // Skipped whenever an exception propagates out of the try or finally block.
        log("...successfully finalized.");
        return vResult;
    }
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

class FXTSM4350AgedBatteryReset extends FXTSM4350ServiceLogic {

    FXTSM4350AgedBatteryReset(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM4350AgedBatteryReset() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {

        // Stays NOT_APPLICABLE if any step before success throws; the finally block still shuts
        // the device down with it.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {

            initService(pContext);

            log("Sending data to the device...");

            sendAgedBatteryReset(pConfig);

            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");

            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            // Shutdown and log collection run even after an exception, and the shutdown outcome
            // may change the returned result.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }

        log("...successfully finalized.");

        return vResult;
    }
}

/*
 * Runs the QxDM service. It initialises, sends the QxDM data and marks the result successful. In
 * the finally block it attempts shutdown, which decides the returned result. Unlike the other
 * flows, it calls no synch before shutdown.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

class FXTSM8250QxDM extends FXTSM8250ServiceLogic {

    FXTSM8250QxDM(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8250QxDM() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {

        // The result stays NOT_APPLICABLE if initialisation or sending throws.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initService(pContext);

            log("Sending data to the device...");

            // This is the only data step. Success depends solely on it returning without an
            // exception.
            sendQxDM(pConfig);

            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");

            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            // Runs whether or not sending failed. An exception still propagates afterwards,
            // skipping the final log.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        log("...successfully finalized.");

        return vResult;
    }
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SakeException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

public class FXTSM6375MLR extends FXTSM6375ServiceLogic {

    FXTSM6375MLR(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    protected FXTSM6375MLR() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SakeException {
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);

            log("Sending data to the device...");
            getUtils().multiLockReset(getChannel(), getProtocol(), getIdentifiers()
                    .getIMEI());
            log("...data sent successfully.");

            // The sync step is what the ten-minute warning refers to.
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            getUtils().synch(getChannel(), getProtocol());
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);

        } finally {
            // Runs even when the reset or sync throws, so the device is always shut down and
            // loader logs collected; the result may be replaced by the shutdown outcome.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }

        // Reached only when no exception escaped the finally block.
        log("...successfully finalized.");
        return vResult;
    }
}

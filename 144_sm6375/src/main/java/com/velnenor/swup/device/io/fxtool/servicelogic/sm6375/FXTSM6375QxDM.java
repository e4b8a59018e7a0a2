package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

public class FXTSM6375QxDM extends FXTSM6375ServiceLogic {

    FXTSM6375QxDM(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    protected FXTSM6375QxDM() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {

        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            this.initService(pContext);
            this.log("Sending data to the device...");

            // Only the QxDM data is sent; unlike the other services there is no sync before
            // shutdown.
            this.sendQxDM(pConfig);

            this.log("...data sent successfully.");
            this.log("Finalizing service. Please allow up to 10 minutes for this step...");

            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);

        } finally {
            // Executed on both success and failure so the device is shut down and logs are kept;
            // shutdown may override the result.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }

        this.log("...successfully finalized.");
        return vResult;
    }

}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;

/**
 * Wipes the eSIM profiles of the device, then shuts the device down.
 */
public class FXTSM6375WipeESIM extends FXTSM6375ServiceLogic {

    protected FXTSM6375WipeESIM() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, ServiceMisconfiguredException {
        return runStep(pContext, pConfig, () -> {
            sendWipeESIM();
            return ServiceResult.SUCCESSFUL;
        });
    }
}

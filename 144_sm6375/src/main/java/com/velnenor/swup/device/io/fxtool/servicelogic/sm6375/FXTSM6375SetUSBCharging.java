package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;

/**
 * Enables or disables the USB charging of the device: sends the USB charging TA file of the
 * service, then shuts the device down.
 */
public class FXTSM6375SetUSBCharging extends FXTSM6375ServiceLogic {

    protected FXTSM6375SetUSBCharging() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, ServiceMisconfiguredException {
        return runStep(pContext, pConfig, () -> {
            sendUSBCharging(pConfig);
            return ServiceResult.SUCCESSFUL;
        });
    }
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;

/**
 * Writes the SPC of the session (its SonyProductCode identifier) to the device, then shuts the device
 * down.
 */
public class FXTSM6375WriteSPC extends FXTSM6375ServiceLogic {

    protected FXTSM6375WriteSPC() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, ServiceMisconfiguredException {
        return runStep(pContext, pConfig, () -> {
            if (pConfig.getSpc() == null) {
                throw new ServiceMisconfiguredException("The service contains no sales item or more than one."
                    + "Please check the configuration of the service!");
            }
            getUtils().setSpc(getChannel(), getProtocol(), pConfig.getSpc());
            return ServiceResult.SUCCESSFUL;
        });
    }
}

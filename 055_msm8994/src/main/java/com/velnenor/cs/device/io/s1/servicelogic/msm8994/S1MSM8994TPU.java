package com.velnenor.cs.device.io.s1.servicelogic.msm8994;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResult;

import java.io.IOException;

/**
 * Service logic for THEFT_PROTECTION_UNLOCK: signs the remote lock of the device and closes the S1
 * session, without the refurbish flashing of RefurbishTPU.
 */
class S1MSM8994TPU extends S1MSM8994ServiceLogic {

    S1MSM8994TPU(S1Protocol s1Protocol, S1ServiceLogicUtils utils) {
        // For testing purpose
        super(s1Protocol, utils);
    }

    S1MSM8994TPU() {
        // Empty constructor. Just created to load.
    }

    @Override
    public ServiceResult runService(ExecutingContext context, ExecutingServiceConfig config)
            throws IOException, SignRemoteLockException {
        // The unlock is signed for the identified device, read when the loader is prepared.
        return runSendingService(context, config,
                serviceConfig -> aUtils.signRemoteLock(aChannel, context, serviceConfig, aProtocol,
                        aIdentificationResult.getColor() == Color.RED, aIdentificationResult.getIMEI(),
                        aProtocol.getCachedVersionResponseBytes(aChannel)));
    }
}

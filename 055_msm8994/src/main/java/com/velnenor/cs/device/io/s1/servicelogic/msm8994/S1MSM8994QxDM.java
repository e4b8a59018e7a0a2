package com.velnenor.cs.device.io.s1.servicelogic.msm8994;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;

import java.io.IOException;

/**
 * Service logic for QXDM and the QxDM and USB debug enable once and disable services: sends the
 * QxDM files the service holds and closes the S1 session.
 */
class S1MSM8994QxDM extends S1MSM8994ServiceLogic {

    S1MSM8994QxDM(S1Protocol s1Protocol, S1ServiceLogicUtils utils) {
        // For testing purpose
        super(s1Protocol, utils);
    }

    S1MSM8994QxDM() {
        // Empty constructor. Just created to load.
    }

    @Override
    public ServiceResult runService(ExecutingContext context, ExecutingServiceConfig config)
            throws IOException, SignRemoteLockException {
        return runSendingService(context, config, this::sendQxDM);
    }
}

package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;

import java.io.IOException;

/**
 * Executes a memory stick content load service logic for S1 MSM 8996 devices: sends the mscdf.
 */
class S1MSM8996MSCL extends S1MSM8996ServiceLogic {

    /**
     * Creates the service logic with a custom protocol.
     *
     * @param protocol Used for communication with the device and to receive some information needed
     *            by some invoked S1 TAs.
     * @param utils The utilities that will be used to perform most actions in the device.
     */
    S1MSM8996MSCL(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Creates the service logic.
     */
    S1MSM8996MSCL() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext executingContext,
        ExecutingServiceConfig executingServiceConfig) throws IOException, SignRemoteLockException {
        return runSendingService(executingContext, executingServiceConfig, this::sendMSCDF);
    }
}

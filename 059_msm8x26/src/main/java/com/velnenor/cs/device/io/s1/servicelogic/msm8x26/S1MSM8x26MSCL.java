/*
 * Runs the MEM_STICK_CONTENT_LOAD service, the shortest flow in this package: initialize, send
 * only the MSCDF data, shut down and report success. It never sets the flash-in-progress flag and
 * sends no software or FSP files.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x26;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

class S1MSM8x26MSCL extends S1MSM8x26ServiceLogic {

    S1MSM8x26MSCL(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MSM8x26MSCL() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException {
        // initialize this object
        initialize(pContext, pConfig);
        log("Sending data to the device...");
        // An IOException from this send skips shutdown and propagates to the caller.
        sendMSCDF(pConfig);
        log("...data sent successfully.");
        log("Finalizing service...");
        // shutdown this object
        shutdown();
        // create result object
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");
        return vResult;
    }
}

/*
 * Runs the memory stick content load service. After initService (with false), it sends only the
 * MSCDF data, closes the S1 session with the restart flag, and returns a plain successful result.
 * No partition, application software, FSP or e-label data is sent here.
 */
package com.velnenor.cs.device.io.s1.servicelogic.mt6582;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

class S1MT6582MSCL extends S1MT6582ServiceLogic {

    S1MT6582MSCL(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Constructor for testing purposes.
     */
    S1MT6582MSCL() {
        // for easier testing without constructor
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException {
        initService(pContext, pConfig, false);

        // send data to device
        log("Sending data to the device...");
        sendMSCDF(pConfig);
        log("...data sent successfully.");

        // S1 finished successfully, close down
        log("Finalizing service...");
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        // The result carries only the result type, with no service type or message, unlike the
        // activation result.
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");
        return vResult;
    }
}

/*
 * Runs the activation service. After initService (with false), it signs the SIM lock over the S1
 * channel using the device IMEI, closes the S1 session with the restart flag, and returns a
 * successful ACTIVATION result. If signing throws SignSimlockException or IOException, closeS1 is
 * not reached and no result is built.
 */
package com.velnenor.cs.device.io.s1.servicelogic.mt6582;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.io.IOException;

class S1MT6582Activation extends S1MT6582ServiceLogic {

    S1MT6582Activation(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Constructor for testing purposes.
     */
    S1MT6582Activation() {
        // for easier testing without constructor
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pServiceConfig)
            throws IOException, SignSimlockException {
        initService(pContext, pServiceConfig, false);

        // send data to device
        log("Sending data to the device...");
        getUtils().signSimlock(getChannel(), pContext, pServiceConfig, getProtocol(), getIdentifiers().getIMEI());
        log("...data sent successfully.");

        // S1 finished successfully, close down
        log("Finalizing service...");
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        // The result is built only after closeS1 returns, so a failure while closing surfaces as
        // an exception rather than a success report.
        ServiceResult vResult = new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL,
                "Activation executed!");
        log("...successfully finalized.");
        return vResult;
    }

}

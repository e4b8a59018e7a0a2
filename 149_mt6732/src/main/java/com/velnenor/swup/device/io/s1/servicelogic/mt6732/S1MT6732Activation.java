/*
 * Runs the activation service. After initialisation it sends SIM-lock signing data for the device
 * IMEI through the shared utilities, closes the S1 session and reports a successful ACTIVATION
 * result.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6732;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSTicketServerException;

import java.io.IOException;

/**
 * Service logic class for Activation service.
 *
 */
class S1MT6732Activation extends S1MT6732ServiceLogic {

    S1MT6732Activation(final S1Protocol pProtocol, final S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6732Activation() {
        super();
    }

    @Override
    public ServiceResult runService(final ExecutingContext pContext,
            final ExecutingServiceConfig pServiceConfig) throws IOException,
            SignSimlockException, SECSAuthorizationException, SECSTicketServerException {

        // Initialisation comes first. The third argument is false here and in MSCL, but true in
        // the flashing flows of this package.
        initService(pContext, pServiceConfig, false);

        log("Sending data to the device...");
        // Any exception from signing propagates unchanged, so closeS1 is skipped and no result is
        // built.
        getUtils().signSimlock(getChannel(), pContext, pServiceConfig, getProtocol(),
                getIdentifiers().getIMEI());
        log("...data sent successfully.");

        log("Finalizing service...");
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        // Unlike the other flows, this result names its service type and carries a message; its
        // last three arguments are null.
        ServiceResult vResult = new ServiceResult(ServiceType.ACTIVATION,
                ServiceResultType.SUCCESSFUL, "Activation executed!", null, null, null);
        log("...successfully finalized.");

        return vResult;
    }
}

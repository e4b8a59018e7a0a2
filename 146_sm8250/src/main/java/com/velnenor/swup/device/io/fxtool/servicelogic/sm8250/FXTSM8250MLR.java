/*
 * Runs a multi-lock reset on the connected device. It initialises the service, sends the reset
 * with the device IMEI, then synchronises. The result is always passed through a shutdown attempt
 * in the finally block.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SakeException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

class FXTSM8250MLR extends FXTSM8250ServiceLogic {
    FXTSM8250MLR(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8250MLR() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SakeException {

        // The result starts as NOT_APPLICABLE, so the shutdown step in the finally block receives
        // that value if any earlier step throws.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initService(pContext);

            log ("Sending data to the device...");
            getUtils().multiLockReset(getChannel(), getProtocol(), getIdentifiers().getIMEI());
            log ("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            getUtils().synch(getChannel(), getProtocol());

                // The result becomes SUCCESSFUL only after both the reset and the synch have
                // returned without an exception.
                vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            // The shutdown runs whether or not an exception occurred. If one did, it still
            // propagates after this block, and the final log and return are not reached.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        log("...successfully finalized.");

        return vResult;
    }
}

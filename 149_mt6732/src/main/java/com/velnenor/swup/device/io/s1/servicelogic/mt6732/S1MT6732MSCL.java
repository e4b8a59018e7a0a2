/*
 * Loads memory-stick content. After initialisation it sends only the MS CDF data, then closes the
 * S1 session directly instead of calling finalizeService, and reports success.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6732;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * implementing {@link S1MT6732ServiceLogic} for MSCL: Transfer Memstick content to device.
 *
 */
class S1MT6732MSCL extends S1MT6732ServiceLogic {

    S1MT6732MSCL(final S1Protocol pProtocol, final S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6732MSCL() {
        super();
    }

    @Override
    public ServiceResult runService(final ExecutingContext pContext,
            final ExecutingServiceConfig pConfig) throws IOException {

        initService(pContext, pConfig, false);

        log("Sending data to the device...");

        sendMSCDF(pConfig);

        log("...data sent successfully.");

        // closeS1 etc.
        log("Finalizing service...");
        // Closing uses the restart flag from the superclass. An exception in sendMSCDF propagates
        // and skips this step.
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        // The result is built only after closeS1 returns normally.
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");

        return vResult;
    }
}

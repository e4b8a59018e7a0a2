package com.velnenor.cs.device.io.s1.servicelogic.pnx6513;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.io.IOException;

/**
 * Class containing the service logic for Activation services for S1 PNX 6513: loader, signing of
 * the SIM lock for the phone's IMEI, then shutdown.
 */
class S1PNX6513Activation extends S1PNX6513ServiceLogic {

    S1PNX6513Activation(S1Protocol s1Protocol, S1ServiceLogicUtils serviceLogicUtils) {
        super(s1Protocol, serviceLogicUtils);
    }

    S1PNX6513Activation() {
        super();
    }

    /**
     * A failed signing ends the service as SECS_SIMLOCK_SIGNING_FAILED, with the phone left in
     * the loader.
     */
    @Override
    public ServiceResult runService(ExecutingContext context, ExecutingServiceConfig config)
            throws IOException, SignSimlockException {
        // Sends and configures the loader; a BROWN colored phone configures it as such.
        prepareService(context, config);

        aServiceLogicUtils.signSimlock(aChannel, context, config, aProtocol, aIdentificationResult.getIMEI());

        aProtocol.shutdown(aChannel);
        return new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL, "Activation executed!");
    }
}

/*
 * Runs the activation service: it prepares the service through initialize, signs the simlock on
 * the device for its IMEI via the utilities, shuts down, and returns a SUCCESSFUL ACTIVATION
 * result. Any exception from the signing step propagates out, so shutdown is skipped and no result
 * is built.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8974;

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
 * Service logic to run a Activation
 * 
 * It extends S1MSM8974ServiceLogic.
 */
class S1MSM8974Activation extends S1MSM8974ServiceLogic
{
    /**
     * Constructor of S1MSM8974Activation.
     * 
     * @param pProtocol
     *            {@link S1Protocol} used to communicate with the device
     * @param pServiceLogicUtils
     *            {@link S1ServiceLogicUtils} wrapping S1Protocol and needed for
     *            communication
     */
    S1MSM8974Activation(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        // Passes both arguments unchanged to the S1MSM8974ServiceLogic constructor.
        super(pProtocol, pServiceLogicUtils);
    }
    
    
    /**
     * Constructor not used.
     */
    S1MSM8974Activation()
    {
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.generic.servicelogic.ServiceLogic#runService(com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext, com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig)
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext,
                                    ExecutingServiceConfig pServiceConfig) throws IOException,
        SignSimlockException,
        SECSAuthorizationException,
        SECSTicketServerException
    {
        // Called first, so the channel, protocol and identifiers used in the signing call are read
        // only after it.
        initialize(pContext, pServiceConfig);

        log("Sending data to the device...");

        // Sign simlock
        getUtils().signSimlock(getChannel(), pContext, pServiceConfig, getProtocol(), getIdentifiers().getIMEI());

        // Logged only after signSimlock returned without throwing.
        log("...data sent successfully.");
        log("Finalizing service...");

        // Reached only when signing returned normally.
        shutdown();

        // Gather results
        ServiceResult vResult = new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL,
                "Activation executed!", null, null, null);

        log("...successfully finalized.");
        // The message text is fixed, and the three trailing constructor arguments are passed as
        // null.
        return vResult;
    }

}

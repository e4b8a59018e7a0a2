package com.velnenor.cs.device.io.s1.servicelogic.msm8936;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * Implementation of Service Logic for S1 MSM8936 Activation
 */
class S1MSM8936Activation extends S1MSM8936ServiceLogic
{

    /**
     * Constructor. Sets up Protocol and ServiceLogicUtils. Note that all other
     * fields are null, and some methods may thus throw exceptions on use.
     * 
     * @param pProtocol the Protocol to use in the Service
     * @param pServiceLogicUtils the utils to use in the Service
     */
    S1MSM8936Activation(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }
    /**
     * Registry constructor
     */
    S1MSM8936Activation()
    {
    }

    /** {@inheritDoc} */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pServiceConfig)
        throws IOException, SignSimlockException
    {
        // Initialize service
        initService(pContext, pServiceConfig, false, false);

        log("Sending data to the device...");
        GenericChannel vChannel = getChannel();
        S1Protocol vS1Protocol = getProtocol();

        // Identifiers come from initService; the IMEI is passed to the simlock signing step.
        IdentificationResult vIdentificationResult = getIdentifiers();
        // Signing may throw SignSimlockException, in which case closeS1 is not reached and no
        // result is built.
        getUtils().signSimlock(vChannel, pContext, pServiceConfig, vS1Protocol,
                vIdentificationResult.getIMEI());
        log("...data sent successfully.");

        log("Finalizing service...");
        // The restart flag decides whether closeS1 restarts the device after the session.
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        ServiceResult vResult = new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL,
                "Activation executed!");
        log("...successfully finalized.");

        return vResult;
    }
}

package com.velnenor.cs.device.io.s1.servicelogic.msm8936;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResult;

import java.io.IOException;

/**
 * Implementation of Service Logic for S1 MSM8936 TPU: the theft protection unlock alone, without
 * the refurbish flashing of RefurbishTPU.
 */
class S1MSM8936TPU extends S1MSM8936ServiceLogic
{
    /**
     * Constructor. Sets up Protocol and ServiceLogicUtils. Note that all other
     * fields are null, and some methods may thus throw exceptions on use.
     *
     * @param pProtocol the Protocol to use in the Service
     * @param pServiceLogicUtils the utils to use in the Service
     */
    S1MSM8936TPU(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }
    /**
     * Registry constructor
     */
    S1MSM8936TPU()
    {
    }
    /** {@inheritDoc} */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, SignRemoteLockException
    {
        // The unlock is signed for the identified device, read when the loader is prepared
        return runSendingService(pContext, pConfig,
                vConfig -> aUtils.signRemoteLock(aChannel, pContext, vConfig, aProtocol,
                        aIdentificationResult.getColor() == Color.RED, aIdentificationResult.getIMEI(),
                        aProtocol.getCachedVersionResponseBytes(aChannel)));
    }
}

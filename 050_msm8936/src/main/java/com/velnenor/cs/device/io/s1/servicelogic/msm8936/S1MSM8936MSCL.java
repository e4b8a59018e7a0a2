package com.velnenor.cs.device.io.s1.servicelogic.msm8936;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * Implementation of Service Logic for S1 MSM8936 MSCL
 */
class S1MSM8936MSCL extends S1MSM8936ServiceLogic
{
    /**
     * Constructor. Sets up Protocol and ServiceLogicUtils. Note that all other
     * fields are null, and some methods may thus throw exceptions on use.
     * 
     * @param pProtocol the Protocol to use in the Service
     * @param pServiceLogicUtils the utils to use in the Service
     */
    S1MSM8936MSCL(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }
    /**
     * Registry constructor
     */
    S1MSM8936MSCL()
    {
    }

    /** {@inheritDoc} */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException
    {
        // Initialize service
        initService(pContext, pConfig, false, false);

        log("Sending data to the device...");
        // Only the MSCDF file is sent; no partition image, application software or FSP.
        sendMSCDF(pConfig);
        log("...data sent successfully.");

        log("Finalizing service...");
        // Restart follows the same restart flag used by the other services.
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");

        return vResult;
    }

}

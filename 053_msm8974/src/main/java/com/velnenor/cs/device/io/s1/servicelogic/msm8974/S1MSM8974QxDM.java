package com.velnenor.cs.device.io.s1.servicelogic.msm8974;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * Service logic to run a QxDM update.
 * 
 * It extends S1MSM8974ServiceLogic.
 */
class S1MSM8974QxDM extends S1MSM8974ServiceLogic
{
    /**
     * Constructor of S1MSM8974QxDM.
     * 
     * @param pProtocol
     *            {@link S1Protocol} used to communicate with the device
     * @param pServiceLogicUtils
     *            {@link S1ServiceLogicUtils} wrapping S1Protocol and needed for
     *            communication
     */
    S1MSM8974QxDM(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }
    
    
    /**
     * Constructor not used.
     */
    S1MSM8974QxDM()
    {
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.generic.servicelogic.ServiceLogic#runService(com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext, com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig)
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext,
                                    ExecutingServiceConfig pConfig) throws IOException
    {
        // This service only sends QxDM data, sets no flash-in-progress flag and does no exclusion.
        initialize(pContext, pConfig);
        
        log("Sending data to the device...");
        
        // Send QxDM
        sendQxDM(pConfig);
        
        log("...data sent successfully.");
        
        log("Finalizing service...");
        
        shutdown();
        
        // Gather results
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        
        log("...successfully finalized.");
        return vResult;
    }
    
}

package com.velnenor.cs.device.io.s1.servicelogic.msm8974;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Service logic to run an Embedded Test Software.
 * 
 * It extends S1MSM8974ServiceLogic.
 */
class S1MSM8974ETS extends S1MSM8974ServiceLogic
{
    /**
     * Constructor of S1MSM8974ETS.
     * 
     * @param pProtocol
     *            {@link S1Protocol} used to communicate with the device
     * @param pServiceLogicUtils
     *            {@link S1ServiceLogicUtils} wrapping S1Protocol and needed for
     *            communication
     */
    S1MSM8974ETS(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }
    
    
    /**
     * Constructor not used.
     */
    S1MSM8974ETS()
    {
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.generic.servicelogic.ServiceLogic#runService(com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext, com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig)
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext,
                                    ExecutingServiceConfig pConfig) throws IOException,
        SAXException,
        ParserConfigurationException,
        TamperSimlockException
    {
        initialize(pContext, pConfig);
        
        // The in-progress flag is set before any data is sent and is cleared only once all data
        // has been sent.
        setFlashInProgress(true);
        
        log("Sending data to the device...");
        
        // Calling flashing method with Header_Payload_flag to true
        separateHeaderAndPayload(true);
        
        // Send Applications SW
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        // The exclude list is empty, so every application SW file is sent.
        sendAppSw(pConfig, vExcludeFilesAppSw);
        
        // Send FS Platform
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // The false argument differs from customization, and no simlock files are excluded here.
        sendFSP(pConfig, vExcludeFilesFSP, false);
        
        log("...data sent successfully.");
        
        log("Finalizing service...");
        
        // The flag is cleared before shutdown, once all data has been sent.
        setFlashInProgress(false);
        
        shutdown();
        
        // Gather results
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        
        log("...successfully finalized.");
        return vResult;
    }

}

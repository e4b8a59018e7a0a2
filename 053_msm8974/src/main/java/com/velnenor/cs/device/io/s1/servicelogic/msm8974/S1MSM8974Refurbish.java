package com.velnenor.cs.device.io.s1.servicelogic.msm8974;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Service logic to run a Refurbish
 * 
 * It extends S1MSM8974ServiceLogic.
 */
class S1MSM8974Refurbish extends S1MSM8974ServiceLogic
{
    /**
     * Constructor of S1MSM8974Refurbish.
     * 
     * @param pProtocol
     *            {@link S1Protocol} used to communicate with the device
     * @param pServiceLogicUtils
     *            {@link S1ServiceLogicUtils} wrapping S1Protocol and needed for
     *            communication
     */
    S1MSM8974Refurbish(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }
    
    
    /**
     * Constructor not used.
     */
    S1MSM8974Refurbish()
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
        TamperSimlockException,
        ServiceMisconfiguredException
    {
        initialize(pContext, pConfig);
        
        // The flag is set before crash logs are gathered and partitions are written.
        setFlashInProgress(true);
        
        // Crash logs are read before anything on the device is overwritten.
        sendCrashLogs(pContext);
        
        log("Sending data to the device...");
        
        // Send Partition Image and return the file name of
        // the to be excluded Delivery
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        
        // Perform boot update and return the file name of
        // the to be excluded Delivery
        String vBootDeliveryFileName = updateBoot(pConfig);
        
        // Calling flashing method should Header_Payload_flag to true
        separateHeaderAndPayload(true);
        
        // Send applications SW
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        // These files were sent earlier, so they are left out of the application SW.
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        sendAppSw(pConfig, vExcludeFilesAppSw);
        
        // Send FS Platform
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // Files tagged SIMLOCK in the FSP delivery are excluded, so refurbishing does not send
        // simlock data.
        vExcludeFilesFSP.addAll(
                getUtils().getTagValues(pConfig, pConfig.getAttribute(ServiceFile.class, S1MSM8974Constants.FSP),
                        S1MSM8974Constants.UPDATE_XML_SIMLOCK));
        
        // The files under the NOERASE and B2B tags are not excluded here, unlike the update
        // services.
        sendFSP(pConfig, vExcludeFilesFSP, false);
        
        // Send MSCDF
        sendMSCDF(pConfig);
        
        // Send ELabel
        sendELabel(pConfig);
        
        log("...data sent successfully.");
        
        // Finalize service
        finalizeService(pConfig, true);
        
        // Gather results
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
    
}

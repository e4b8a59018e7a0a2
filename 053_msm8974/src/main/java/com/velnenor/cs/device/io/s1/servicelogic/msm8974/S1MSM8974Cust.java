package com.velnenor.cs.device.io.s1.servicelogic.msm8974;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Service logic to run a customization
 * 
 * It extends S1MSM8974ServiceLogic.
 */
class S1MSM8974Cust extends S1MSM8974ServiceLogic
{
    /**
     * Constructor of S1MSM8974Cust.
     * 
     * @param pProtocol
     *            {@link S1Protocol} used to communicate with the device
     * @param pServiceLogicUtils
     *            {@link S1ServiceLogicUtils} wrapping S1Protocol and needed for
     *            communication
     */
    S1MSM8974Cust(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }
    
    
    /**
     * Constructor not used.
     */
    S1MSM8974Cust()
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
        
        // The flag is set before crash logs are read or any data is sent, so an interrupted run is
        // marked as in progress.
        setFlashInProgress(true);
        
        // Crash logs are collected before flashing starts, while the existing content is still on
        // the device.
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
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
        // The partition image and boot delivery were already sent above, so they are excluded from
        // the application SW to avoid sending them twice.
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        sendAppSw(pConfig, vExcludeFilesAppSw);
        
        // Send FS Platform
        ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
        // The FSP exclude list stays empty; the returned flag decides the customize result built
        // below.
        boolean vActivationRequired = sendFSP(pConfig, vExcludeFilesFSP, true);
        
        // Send MSCDF
        sendMSCDF(pConfig);
        
        // Send ELabel
        sendELabel(pConfig);
        
        log("...data sent successfully.");
        
        // Finalize service
        finalizeService(pConfig, true);
        
        // Gather results
        return getUtils().getCustomizeResult(vActivationRequired, false);
    }

}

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
 * Service logic to run a SUCE
 * 
 * It extends S1MSM8974ServiceLogic.
 */
class S1MSM8974SUCE extends S1MSM8974ServiceLogic
{
    /**
     * Constructor of S1MSM8974SUCE.
     * 
     * @param pProtocol
     *            {@link S1Protocol} used to communicate with the device
     * @param pServiceLogicUtils
     *            {@link S1ServiceLogicUtils} wrapping S1Protocol and needed for
     *            communication
     */
    S1MSM8974SUCE(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }
    
    
    /**
     * Constructor not used.
     */
    S1MSM8974SUCE()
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
        
        // This sets the in-progress flag without collecting crash logs.
        setFlashInProgress(true);
        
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
        ArrayList<String> vExcludeFilesAppSW = new ArrayList<String>();
        // Only the two files sent earlier are excluded; NOERASE files in application SW are still
        // sent, unlike SU.
        vExcludeFilesAppSW.add(vPartitionImageFileName);
        vExcludeFilesAppSW.add(vBootDeliveryFileName);
        sendAppSw(pConfig, vExcludeFilesAppSW);
        
        // Send FS Platform
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // SIMLOCK and B2B files are excluded from FSP, but NOERASE files are sent, unlike SU.
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class, S1MSM8974Constants.FSP),
                S1MSM8974Constants.UPDATE_XML_SIMLOCK, S1MSM8974Constants.UPDATE_XML_B2B));

        // finalizeService is passed false below, as in SU.
        sendFSP(pConfig, vExcludeFilesFSP, false);
        
        // Send ELabel
        sendELabel(pConfig);
        
        log("...data sent successfully.");
        
        // Finalize service
        finalizeService(pConfig, false);
        
        // Gather results
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }

}

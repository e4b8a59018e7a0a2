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
 * Service logic to run an update.
 * 
 * It extends S1MSM8974ServiceLogic.
 */
class S1MSM8974SU extends S1MSM8974ServiceLogic
{
    /**
     * Constructor of S1MSM8974SU.
     * 
     * @param pProtocol
     *            {@link S1Protocol} used to communicate with the device
     * @param pServiceLogicUtils
     *            {@link S1ServiceLogicUtils} wrapping S1Protocol and needed for
     *            communication
     */
    S1MSM8974SU(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }
    
    
    /**
     * Constructor not used.
     */
    S1MSM8974SU()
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
        
        // There is no crash log step here, unlike customization and refurbish.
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
        // The partition image and boot file were already flashed above.
        vExcludeFilesAppSW.add(vPartitionImageFileName);
        vExcludeFilesAppSW.add(vBootDeliveryFileName);
        // Application SW files tagged NOERASE are also excluded; only this service does so.
        vExcludeFilesAppSW.addAll(
                getUtils().getTagValues(pConfig, pConfig.getAttribute(ServiceFile.class, S1MSM8974Constants.APPSW),
                        S1MSM8974Constants.UPDATE_XML_NOERASE));
        
        sendAppSw(pConfig, vExcludeFilesAppSW);
        
        // Send FS Platform
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // Files tagged NOERASE, SIMLOCK or B2B are left out of FSP so the update does not
        // overwrite them.
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class, S1MSM8974Constants.FSP), S1MSM8974Constants.UPDATE_XML_NOERASE,
                S1MSM8974Constants.UPDATE_XML_SIMLOCK, S1MSM8974Constants.UPDATE_XML_B2B));
        
        // The false argument is used, so the activation flag returned here is ignored.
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

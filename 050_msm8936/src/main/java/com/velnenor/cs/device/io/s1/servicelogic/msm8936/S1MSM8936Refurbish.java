package com.velnenor.cs.device.io.s1.servicelogic.msm8936;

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
 * Implementation of Service Logic for S1 MSM8936 Refurbish.
 */
class S1MSM8936Refurbish extends S1MSM8936ServiceLogic
{
    /**
     * Constructor. Sets up Protocol and ServiceLogicUtils. Note that all other
     * fields are null, and some methods may thus throw exceptions on use.
     * 
     * @param pProtocol the Protocol to use in the Service
     * @param pServiceLogicUtils the utils to use in the Service
     */
    S1MSM8936Refurbish(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Registry constructor
     */
    S1MSM8936Refurbish()
    {
    }

    /**
     * Constructor taking channel and identification result from an already running context
     *
     * @param pProtocol the Protocol to use in the Service
     * @param pServiceLogicUtils the utils to use in the Service
     * @param pContext the {@link ExecutingContext}
     */
    S1MSM8936Refurbish(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils, ExecutingContext pContext)
    {
        super(pProtocol, pServiceLogicUtils);
        // Reuses the channel and identifiers of a running context so executeLogic can run without
        // calling initService, as RefurbishTPU does.
        aContext = pContext;
        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();
    }

    /** {@inheritDoc} */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException
    {
        // Initialize service
        initService(pContext, pConfig, false, true);

        // Split from runService so RefurbishTPU can run the same flashing after its unlock.
        return executeLogic(pConfig);
    }

    /**
     * Perform main service logic
     * 
     * @param pConfig the {@link ExecutingServiceConfig}
     * @return the service result
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws TamperSimlockException
     * @throws ServiceMisconfiguredException
     */
    protected ServiceResult executeLogic(ExecutingServiceConfig pConfig) throws IOException, SAXException,
            ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException
    {
        log("Sending data to the device...");
        // Marks flashing as in progress before any data is written.
        aUtils.setFlashInProgress(aChannel, aProtocol, true);

        // Partition image is sent out separately
        String vPartitionImageFileName = sendPartitionImage(pConfig);

        // Boot Delivery file is separated
        String vBootDeliveryFileName = updateBoot(pConfig);

        // Must come after the separate partition and boot sends and before the application
        // software and FSP sends.
        separateHeaderAndPayload(true);

        ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // Exclude FSP files tagged SIMLOCK
        ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
        // Only SIMLOCK-tagged FSP files are kept off the device during refurbish.
        String[] vExcludeTags = {
                S1MSM8936Constants.UPDATE_XML_SIMLOCK
        };
        // Tag values are read from the FSP service file attribute; if the config has no FSP
        // attribute the cast receives null.
        vExcludeFilesFSP.addAll(aUtils.getTagValues(pConfig, pConfig
                .getAttribute(ServiceFile.class, S1MSM8936Constants.FSP), vExcludeTags));

        sendFSP(pConfig, vExcludeFilesFSP, false);

        sendMSCDF(pConfig);

        sendELabel(pConfig);
        log("...data sent successfully.");

        // Refurbish finalizes with both flags true, unlike the update service, which passes false
        // and true.
        finalizeService(pConfig, true, true);
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}

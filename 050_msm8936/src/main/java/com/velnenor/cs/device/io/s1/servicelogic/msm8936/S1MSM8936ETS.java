package com.velnenor.cs.device.io.s1.servicelogic.msm8936;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implementation of Service Logic for S1 MSM8936 ETS
 */
class S1MSM8936ETS extends S1MSM8936ServiceLogic
{
    /**
     * Constructor. Sets up Protocol and ServiceLogicUtils. Note that all other
     * fields are null, and some methods may thus throw exceptions on use.
     * 
     * @param pProtocol the Protocol to use in the Service
     * @param pServiceLogicUtils the utils to use in the Service
     */
    S1MSM8936ETS(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }


    /**
     * Registry constructor
     */
    S1MSM8936ETS()
    {
    }
    /** {@inheritDoc} */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
        ServiceMisconfiguredException
    {
        // Initialize service
        initService(pContext, pConfig, false, false);

        log("Sending data to the device...");
        // Partition image is sent out separately
        String vPartitionImageFileName = sendPartitionImage(pConfig);

        // Called after the partition image is sent and before the application software, matching
        // the other flashing services.
        separateHeaderAndPayload(true);

        ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        sendAppSw(pConfig, vExcludeFilesAppSw);

        ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
        // No FSP files are excluded and activation is not checked, so the returned flag is
        // ignored.
        sendFSP(pConfig, vExcludeFilesFSP, false);
        log("...data sent successfully.");

        log("Finalizing service...");
        // ETS closes S1 directly instead of calling finalizeService.
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");

        return vResult;
    }
}

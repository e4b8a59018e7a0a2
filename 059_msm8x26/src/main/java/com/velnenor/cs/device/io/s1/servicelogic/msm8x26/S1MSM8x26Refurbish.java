package com.velnenor.cs.device.io.s1.servicelogic.msm8x26;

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
 * Refurbish service logic: a full reflash that keeps SIMLOCK-tagged FSP files and also loads MSCDF
 * content.
 */
class S1MSM8x26Refurbish extends S1MSM8x26ServiceLogic {

    S1MSM8x26Refurbish(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MSM8x26Refurbish() {
    }

    @Override
    public ServiceResult runService(
        ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException,
        TamperSimlockException, ServiceMisconfiguredException {
        // initialize this object
        initialize(pContext, pConfig);

        setFlashInProgress(true);
        // Crash logs are read before the partition image overwrites the device.
        sendCrashLogs(pContext);
        log("Sending data to the device...");
        // send the partition image and get its file name
        String vPartitionImageFileName = sendPartitionImage(pConfig);

        // get boot delivery fileID
        String vBootDeliveryFileName = updateBoot(pConfig);

        // separate header and payload
        separateHeaderAndPayload(true);

        // Prepare excluded files from AppSW so we make a list for excluding fileIDs
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        // Exclude the partition image
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        // Add the Boot delivery IDs
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        // The partition image and boot files were sent above and are excluded here so they are not
        // sent a second time.
        sendAppSw(pConfig, vExcludeFilesAppSw);
        // Prepare excluded files from FSP: files tagged SIMLOCK
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // The FSP service file is read from the "cFSP" attribute; any file tagged SIMLOCK is kept
        // out of the transfer.
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
            pConfig.getAttribute(ServiceFile.class, "cFSP"), new String[] {"SIMLOCK" }));
        sendFSP(pConfig, vExcludeFilesFSP, false);
        // MSCDF is sent only after the FSP transfer has completed.
        sendMSCDF(pConfig);
        sendELabel(pConfig);
        log("...data sent successfully.");
        // Finalizing with true, as in Customize; the update services pass false.
        finalizeService(pConfig, true);
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}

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
 * Update with content erase: like the plain update, but NOERASE files are not protected, and only
 * SIMLOCK-tagged FSP files are kept.
 */
class S1MSM8x26SUCE extends S1MSM8x26ServiceLogic {

    S1MSM8x26SUCE(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MSM8x26SUCE() {
    }

    @Override
    public ServiceResult runService(
        ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException,
        TamperSimlockException, ServiceMisconfiguredException {
        // Initialize this object
        initialize(pContext, pConfig);

        setFlashInProgress(true);
        log("Sending data to the device...");

        // The returned file name is put on the application software exclusion list below.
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
        // No NOERASE exclusion here, so application files tagged NOERASE are overwritten too.
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // Prepare excluded files from FSP so we make a list for excluding fileIDs
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // Exclude FSP files tagged SIMLOCK
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
            pConfig.getAttribute(ServiceFile.class, "cFSP"), new String[] {"SIMLOCK" }));

        // Only SIMLOCK-tagged FSP files are skipped; NOERASE-tagged FSP files are sent.
        sendFSP(pConfig, vExcludeFilesFSP, false);

        sendELabel(pConfig);
        log("...data sent successfully.");
        // Finalizes with false, the same as the plain update.
        finalizeService(pConfig, false);
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}

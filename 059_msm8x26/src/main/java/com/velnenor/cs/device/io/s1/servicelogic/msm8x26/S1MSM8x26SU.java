/*
 * Runs the UPDATE service. With flashing marked in progress, it sends the partition image and boot
 * delivery, then the application software and the FSP with tag-based exclusions, then the e-label,
 * and finalizes with false. It is the only flow here that also excludes application files tagged
 * NOERASE and FSP files tagged NOERASE as well as SIMLOCK. It sends no crash logs and no MSCDF
 * data.
 */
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

class S1MSM8x26SU extends S1MSM8x26ServiceLogic {

    S1MSM8x26SU(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MSM8x26SU() {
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
        // Both returned names go into the application exclusion list, so sendPartitionImage and
        // updateBoot must run before sendAppSw.
        String vPartitionImageFileName = sendPartitionImage(pConfig);

        // get boot delivery fileID
        String vBootDeliveryFileName = updateBoot(pConfig);

        // separate header and payload
        separateHeaderAndPayload(true);

        // Prepare excluded files from AppSW so we make a list for excluding fileIDs
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        // Exclude the partition image
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        // Exclude the boot delivery
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        // Exclude AppSw files tagged NOERASE
        vExcludeFilesAppSw.addAll(getUtils().getTagValues(pConfig,
            pConfig.getAttribute(ServiceFile.class, "cAPP_SW"), new String[] {"NOERASE" }));
        // For example, if the config tags two application files NOERASE, the list holds four
        // names: the partition image, the boot delivery and those two files. All four are passed
        // as excluded.
        sendAppSw(pConfig, vExcludeFilesAppSw);
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // Exclude FSP files tagged NOERASE or SIMLOCK
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
            pConfig.getAttribute(ServiceFile.class, "cFSP"),
            new String[] {"NOERASE", "SIMLOCK" }));

        // The boolean returned by sendFSP is discarded here, and its third argument is false,
        // where the customize flow passes true.
        sendFSP(pConfig, vExcludeFilesFSP, false);
        sendELabel(pConfig);
        log("...data sent successfully.");
        // This passes false where the refurbish and customize flows pass true.
        finalizeService(pConfig, false);
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}

/*
 * Runs the CUSTOMIZE service. With flashing marked in progress, it uploads crash logs and then
 * sends, in this order, the partition image and boot delivery, the application software minus
 * those two files, the FSP with no exclusions, the MSCDF and the e-label. The boolean returned by
 * the FSP step says whether activation is required, and that flag shapes the result built by the
 * utilities.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x26;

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

class S1MSM8x26Cust extends S1MSM8x26ServiceLogic {

    S1MSM8x26Cust(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MSM8x26Cust() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException,
            SAXException, ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException {
        // initialize this object
        initialize(pContext, pConfig);
        setFlashInProgress(true);
        sendCrashLogs(pContext);
        log("Sending data to the device...");
        // Both returned file names go into the application exclusion list, so these two calls must
        // stay before sendAppSw.
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        String vBootDeliveryFileName = updateBoot(pConfig);
        separateHeaderAndPayload(true);
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        sendAppSw(pConfig, vExcludeFilesAppSw);
        // This list is left empty, unlike the other flows that filter FSP files by tag, so no FSP
        // file is excluded here.
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // Only this logic keeps the return value of sendFSP; it is passed on to getCustomizeResult
        // below.
        boolean vActivationRequired = sendFSP(pConfig, vExcludeFilesFSP, true);
        sendMSCDF(pConfig);
        sendELabel(pConfig);
        log("...data sent successfully.");
        finalizeService(pConfig, true);
        return getUtils().getCustomizeResult(vActivationRequired, false);
    }
}

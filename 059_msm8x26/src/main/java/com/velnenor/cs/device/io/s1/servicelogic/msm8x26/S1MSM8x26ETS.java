/*
 * Runs the EMBEDDED_TEST_SOFTWARE service. With flashing marked in progress, it sends the
 * application software and then the FSP, both with empty exclusion lists, clears the flag, shuts
 * down and reports success. It sends no partition image, boot delivery, MSCDF or e-label, and it
 * calls shutdown directly instead of finalizeService.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x26;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class S1MSM8x26ETS extends S1MSM8x26ServiceLogic {

    S1MSM8x26ETS(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MSM8x26ETS() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException,
        SAXException, ParserConfigurationException, TamperSimlockException {
        // initialize this object
        initialize(pContext, pConfig);
        setFlashInProgress(true);
        log("Sending data to the device...");
        separateHeaderAndPayload(true);
        // This list is empty because no partition image or boot delivery name was produced here to
        // exclude.
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        sendAppSw(pConfig, vExcludeFilesAppSw);
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        sendFSP(pConfig, vExcludeFilesFSP, false);
        log("...data sent successfully.");
        log("Finalizing service...");
        // The flag is cleared only on this path; if either send throws, this line is skipped and
        // the flag stays set.
        setFlashInProgress(false);
        // shutdown this object
        shutdown();
        // create result object
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");
        return vResult;
    }
}

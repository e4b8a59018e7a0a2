/*
 * Runs the customize service: diagnostics, then the partition image and the preloader/secro
 * images, then the application software without those files. After that it sends the full FSP,
 * MSCDF and e-label, and finalizes. Next comes an optional SIM lock signing, then the S1 session
 * is closed. The utilities build the result from two flags. Activation is attempted only when
 * sendFSP reports it as required, the context does not skip it, and the device is online.
 */
package com.velnenor.cs.device.io.s1.servicelogic.mt6582;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class S1MT6582Cust extends S1MT6582ServiceLogic {

    S1MT6582Cust(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Constructor for testing purposes.
     */
    S1MT6582Cust() {
        // for easier testing without constructor
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException, SignSimlockException {
        initService(pContext, pConfig, true);

        sendDiagnostics(pContext);

        // send data to device
        log("Sending data to the device...");

        // partition image is sent separately and excluded from appSw
        String vPartitionImageFileName = sendPartitionImage(pConfig);

        // make sure preloader and secro is not sent in appSw
        List<String> vNamesPreloaderAndSecroImages = sendPreloaderAndSecroImages(pConfig);

        // separate header and payload
        separateHeaderAndPayload(true);
        // Combines the partition image name with the preloader/secro names so that the appSw step
        // does not send files that were already sent separately.
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.addAll(vNamesPreloaderAndSecroImages);
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // send fsp with activation and simlock
        boolean vActivationRequired = false;
        // The FSP exclusion list stays empty, so no SIMLOCK entries are stripped, unlike refurbish
        // and update. With true as the third argument, the return value of sendFSP tells whether
        // activation is required.
        ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
        vActivationRequired = sendFSP(pConfig, vExcludeFilesFSP, true);

        // send meta and elabel
        sendMSCDF(pConfig);
        sendELabel(pConfig);
        log("...data sent successfully.");

        // finalize service
        finalizeService(pConfig, true, false);

        // activate if ok and not skipped
        boolean vActivationPerformed = false;
        // The conditions are evaluated left to right with short-circuiting, so checkOnline runs
        // only when activation is required and not skipped. Example: required is true, skip is
        // false and the device is offline; the flags stay true and false, and the result reports
        // that activation is still pending.
        if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
            // do activation if needed
            pContext.log("Activation ongoing...");
            log("Sending data to the device...");
            getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(), getIdentifiers().getIMEI());
            log("...data sent successfully.");
            // Clearing the required flag and setting the performed flag tells getCustomizeResult
            // that activation was completed in this run.
            vActivationRequired = false;
            vActivationPerformed = true;
        }

        // The session is closed only after the optional signing step, which needs the channel and
        // protocol.
        closeS1();

        return getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
    }
}

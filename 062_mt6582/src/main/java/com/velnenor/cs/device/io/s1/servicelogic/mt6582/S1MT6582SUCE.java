/*
 * Runs the update-with-content-erase service. It follows the update flow, except that
 * NOERASE-tagged entries are not excluded, so those application software and FSP files are sent
 * too. Only SIMLOCK-tagged FSP entries are left out. No diagnostics or MSCDF data are sent, and
 * finalizeService gets false, true, as in update.
 */
package com.velnenor.cs.device.io.s1.servicelogic.mt6582;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class S1MT6582SUCE extends S1MT6582ServiceLogic {

    S1MT6582SUCE(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Constructor for testing purposes.
     */
    S1MT6582SUCE() {
        // for easier testing without constructor
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException {
        initService(pContext, pConfig, true);

        // send data to device
        log("Sending data to the device...");

        // partition image is sent separately and excluded from appSw
        String vPartitionImageFileName = sendPartitionImage(pConfig);

        // make sure preloader and secro is not sent in appSw
        List<String> vNamesPreloaderAndSecroImages = sendPreloaderAndSecroImages(pConfig);

        // separate header and payload
        separateHeaderAndPayload(true);
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.addAll(vNamesPreloaderAndSecroImages);
        // Unlike update, no NOERASE entries are added here, so appSw skips only the partition
        // image and the preloader/secro files.
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // send FSP without SIMLOCK
        ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
        // Only the SIMLOCK tag is excluded from cFSP, so NOERASE-tagged FSP entries are sent as
        // well.
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class, "cFSP"), new String[] {
                        "SIMLOCK"
                }));
        sendFSP(pConfig, vExcludeFilesFSP, false);

        // send elabel
        sendELabel(pConfig);
        log("...data sent successfully.");

        // finalize service
        finalizeService(pConfig, false, true);

        // Success is returned only if every step above completes without throwing.
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}

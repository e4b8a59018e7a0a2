/*
 * Runs the refurbish service: diagnostics, then the partition image and the preloader/secro
 * images, then the application software without those files. It then sends the FSP minus its
 * SIMLOCK-tagged entries, MSCDF and e-label, and finalizes with true, true. Unlike customize, it
 * sends no SIM lock data and attempts no activation.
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

class S1MT6582Refurbish extends S1MT6582ServiceLogic {

    S1MT6582Refurbish(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Constructor for testing purposes.
     */
    S1MT6582Refurbish() {
        // for easier testing without constructor
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException {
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
        // Combines the partition image name with the preloader/secro names so that appSw does not
        // send those files a second time.
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.addAll(vNamesPreloaderAndSecroImages);
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // send FSP without SIMLOCK
        ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
        String[] vExcludeTags = { "SIMLOCK" };
        // getTagValues reads the cFSP service file attribute from the config and returns the
        // entries tagged SIMLOCK. Putting them in the exclusion list keeps SIM lock data off the
        // device.
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class, "cFSP"), vExcludeTags));
        // The return value of sendFSP is ignored here, because with false as the third argument no
        // activation follows.
        sendFSP(pConfig, vExcludeFilesFSP, false);

        // send meta and elabel
        sendMSCDF(pConfig);
        sendELabel(pConfig);
        log("...data sent successfully.");

        // finalize service
        finalizeService(pConfig, true, true);

        // Success is returned only if every step above completes without throwing.
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}

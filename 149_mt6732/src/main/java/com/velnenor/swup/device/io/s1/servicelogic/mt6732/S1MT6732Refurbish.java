/*
 * Runs the refurbish flow, which sends data in the same order as customisation: diagnostics,
 * partition image, preloader, secro, application software, FSP, MS CDF and e-label, then
 * finalisation with true. It differs in filtering FSP files by the SIMLOCK tag and in returning a
 * plain successful result with no activation flag.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6732;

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
 * Implementing {@link S1MT6732ServiceLogic} for Refurbish flow.
 *
 */
class S1MT6732Refurbish extends S1MT6732ServiceLogic {

    S1MT6732Refurbish(final S1Protocol pProtocol, final S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6732Refurbish() {
        super();
    }

    @Override
    public ServiceResult runService(final ExecutingContext pContext,
            final ExecutingServiceConfig pConfig) throws IOException, SAXException,
            ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException {

        initService(pContext, pConfig, true);

        sendDiagnostics(pContext);

        log("Sending data to the device...");

        // Loader+App_sw
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        sendPreloader(pConfig);
        sendSecro(pConfig);
        separateHeaderAndPayload(true);
        // The partition image name and the preloader and secro masks keep those files out of the
        // application software transfer.
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(S1MT6732Constants.MASK_PRELOADER);
        vExcludeFilesAppSw.add(S1MT6732Constants.MASK_SECRO);
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // FSP
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        String vTags[] = {
            S1MT6732Constants.UPDATE_XML_SIMLOCK
        };
        // The strings getTagValues yields for SIMLOCK from the service file stored under the FSP
        // attribute are excluded. If it yields none, the list stays empty and no FSP file is
        // filtered.
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class, S1MT6732Constants.FSP), vTags));
        sendFSP(pConfig, vExcludeFilesFSP, false);

        // MS_CDF
        sendMSCDF(pConfig);

        sendELabel(pConfig);

        log("...data sent successfully.");

        finalizeService(pConfig, true);

        // Success is reported only if every step above returned without an exception.
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }

}

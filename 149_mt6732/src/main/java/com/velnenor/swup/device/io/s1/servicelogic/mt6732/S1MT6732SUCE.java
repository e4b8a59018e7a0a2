/*
 * Runs the update-with-content-erase flow. It sends data in the same order as the update flow but
 * without NOERASE filtering, so the application software excludes only the partition image and the
 * two masks, and the FSP excludes only SIMLOCK-tagged files. No diagnostics or MS CDF are sent,
 * and finalisation passes false.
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
 * Service logic class for {@link ServiceType#UPDATE_CONTENT_ERASE}.
 *
 * Executes the update content erase service.
 *
 */
class S1MT6732SUCE extends S1MT6732ServiceLogic {

    S1MT6732SUCE(final S1Protocol pProtocol, final S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6732SUCE() {
        super();
    }

    @Override
    public ServiceResult runService(final ExecutingContext pContext,
            final ExecutingServiceConfig pConfig) throws IOException, SAXException,
            ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException {

        initService(pContext, pConfig, true);

        log("Sending data to the device...");

        // Loader+App_sw
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        sendPreloader(pConfig);
        sendSecro(pConfig);
        separateHeaderAndPayload(true);

        // Only the fixed exclusions apply here; unlike the update flow, no NOERASE values are
        // added.
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(S1MT6732Constants.MASK_PRELOADER);
        vExcludeFilesAppSw.add(S1MT6732Constants.MASK_SECRO);

        sendAppSw(pConfig, vExcludeFilesAppSw);

        // FSP
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // SIMLOCK is the only FSP tag, so files listed under NOERASE are still sent.
        String vTags[] = {
            S1MT6732Constants.UPDATE_XML_SIMLOCK
        };
        vExcludeFilesFSP.addAll(getUtils().getTagValues(
                pConfig, pConfig.getAttribute(ServiceFile.class, S1MT6732Constants.FSP), vTags));
        // The third argument is false, and the boolean result of sendFSP is not used.
        sendFSP(pConfig, vExcludeFilesFSP, false);

        sendELabel(pConfig);

        log("...data sent successfully.");

        // Finalised with false, as in the update flow.
        finalizeService(pConfig, false);

        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}

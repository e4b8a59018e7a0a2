/*
 * Runs the customisation flow. After initialisation and diagnostics it sends the partition image,
 * preloader and secro, then the application software without those files, then the FSP, MS CDF and
 * e-label, and finalises. The flag returned by sendFSP is the only value from the transfers that
 * is passed into the result.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6732;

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

/**
 * Implementation of customization flow
 *
 */
class S1MT6732Cust extends S1MT6732ServiceLogic {

    S1MT6732Cust(final S1Protocol pProtocol, final S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6732Cust() {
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
        // In every flashing flow here, this call comes after the three individual sends and before
        // sendAppSw.
        separateHeaderAndPayload(true);

        // Files matching the partition image name returned above, or the preloader and secro
        // masks, are left out of the application software transfer.
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(S1MT6732Constants.MASK_PRELOADER);
        vExcludeFilesAppSw.add(S1MT6732Constants.MASK_SECRO);

        sendAppSw(pConfig, vExcludeFilesAppSw);

        // FSP
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // The FSP exclusion list stays empty, so no SIMLOCK-tagged files are filtered. The third
        // argument is true, unlike the other flows, which pass false.
        boolean vActivationRequired = sendFSP(pConfig, vExcludeFilesFSP, true);

        // MS_CDF
        sendMSCDF(pConfig);

        sendELabel(pConfig);

        log("...data sent successfully.");

        // Finalised with true, as in Refurbish; the two update flows pass false.
        finalizeService(pConfig, true);

        return getUtils().getCustomizeResult(vActivationRequired, false);
    }
}

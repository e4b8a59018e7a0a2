/*
 * Runs the software update flow. It sends the partition image, preloader and secro, then the
 * application software and the FSP, each filtered by tag values read from its own service file,
 * then the e-label, and finalises with false. Unlike customisation and refurbish, it sends no
 * diagnostics and no MS CDF.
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
 * Service logic class for {@link ServiceType#UPDATE}.
 *
 * Executes the update service.
 *
 */
class S1MT6732SU extends S1MT6732ServiceLogic {

    S1MT6732SU(final S1Protocol pProtocol, final S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6732SU() {
        super();
    }

    @Override
    public ServiceResult runService(final ExecutingContext pContext,
            final ExecutingServiceConfig pConfig) throws IOException, SAXException,
            ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException {

        // Initialised with true, as in the other flashing flows.
        initService(pContext, pConfig, true);

        log("Sending data to the device...");

        // Loader+App_sw
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        sendPreloader(pConfig);
        sendSecro(pConfig);
        separateHeaderAndPayload(true);

        // The first three exclusions match the other flashing flows.
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(S1MT6732Constants.MASK_PRELOADER);
        vExcludeFilesAppSw.add(S1MT6732Constants.MASK_SECRO);
        String vTags[] = {
            S1MT6732Constants.UPDATE_XML_NOERASE
        };
        // In addition, the values getTagValues yields for NOERASE from the application software
        // service file are left out of this transfer.
        vExcludeFilesAppSw.addAll(getUtils().getTagValues(
                pConfig,
                pConfig.getAttribute(ServiceFile.class,
                        S1MT6732Constants.APPSW), vTags));
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // FSP
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // FSP filtering uses both NOERASE and SIMLOCK, the widest FSP exclusion of any flow here;
        // a file listed under either tag is not sent.
        String vTagsFSP[] = {
                S1MT6732Constants.UPDATE_XML_NOERASE, S1MT6732Constants.UPDATE_XML_SIMLOCK
        };
        vExcludeFilesFSP.addAll(getUtils().getTagValues(
                pConfig,
                pConfig.getAttribute(ServiceFile.class,
                        S1MT6732Constants.FSP), vTagsFSP));
        sendFSP(pConfig, vExcludeFilesFSP, false);

        sendELabel(pConfig);

        log("...data sent successfully.");

        // Finalised with false, as in SUCE; customisation and refurbish pass true.
        finalizeService(pConfig, false);

        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}

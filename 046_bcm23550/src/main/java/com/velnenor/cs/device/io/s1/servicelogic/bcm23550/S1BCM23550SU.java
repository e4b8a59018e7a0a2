/*
 * Runs the plain update service for this platform. It prepares the loader, marks a flash as in
 * progress and sends the partition image. It then sends the rest of the software archive with
 * header and payload sent separately, skipping the image already sent and any files tagged
 * NOERASE. Finally it closes the session and reports success, while any failure propagates as an
 * exception.
 */
package com.velnenor.cs.device.io.s1.servicelogic.bcm23550;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class S1BCM23550SU extends S1BCM23550ServiceLogic {

    /**
     * Instantiates a new S1 bcm23550 service logic.
     *
     * @param pProtocol
     *            the protocol
     * @param pServiceLogicUtils
     *            the service logic utils
     */
    S1BCM23550SU(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * For OSGI to instantiate object.
     */
    S1BCM23550SU() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException,
            SAXException, ParserConfigurationException, ServiceMisconfiguredException {

        // Must run first, since it stores the context and channel that log and every later send
        // use.
        initialize(pContext, pConfig);
        
        setFlashInProgress(true);
        log("Sending data to the device...");

        // The returned name is excluded below so the image is not sent a second time inside the
        // archive.
        String vPartitionImageFileName = sendPartitionImage(pConfig);

        separateHeaderAndPayload(true);
        try {
            ArrayList<String> vExcludeFilesSw = new ArrayList<String>();
            vExcludeFilesSw.add(vPartitionImageFileName);

            // Adds the values the utility finds for the NOERASE tag in the APP_SW file, so those
            // entries are also left out of the transfer.
            vExcludeFilesSw.addAll(getUtils().getTagValues(pConfig,
                    pConfig.getAttribute(ServiceFile.class, FileKey.APP_SW), new String[] { "NOERASE" }));
            sendSw(pConfig, vExcludeFilesSw);
        } finally {
            // Runs even when sendSw throws, so the protocol never keeps separate header and
            // payload sending after this step.
            separateHeaderAndPayload(false);
        }

        log("...data sent successfully.");

        // Writes the flash timestamp, clears the flash-in-progress flag and closes the session; it
        // also keeps the config that storeTracking reads later.
        finalizeService(pConfig, false);
        
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }

}

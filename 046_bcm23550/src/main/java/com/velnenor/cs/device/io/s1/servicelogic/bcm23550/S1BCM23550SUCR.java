/*
 * Runs the update-with-content-refresh service for this platform. The steps match the plain
 * update: prepare the loader, flag the flash, send the partition image, send the software archive
 * with separate header and payload, then finalize. The one difference is the exclusion list, which
 * holds only the partition image file name, so NOERASE-tagged files are sent as well.
 */
package com.velnenor.cs.device.io.s1.servicelogic.bcm23550;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class S1BCM23550SUCR extends S1BCM23550ServiceLogic {

    /**
     * Instantiates a new s1 bcm23550 service logic SUCR.
     *
     * @param pProtocol
     *            the protocol
     * @param pServiceLogicUtils
     *            the service logic utils
     */
    S1BCM23550SUCR(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * For OSGI to instantiate object.
     */
    S1BCM23550SUCR() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException,
            SAXException, ParserConfigurationException, ServiceMisconfiguredException {

        initialize(pContext, pConfig);
        
        setFlashInProgress(true);
        log("Sending data to the device...");

        String vPartitionImageFileName = sendPartitionImage(pConfig);

        // Turned on before the try, so a failure while building the list would leave it on; only
        // sendSw is guarded by the finally.
        separateHeaderAndPayload(true);

        ArrayList<String> vExcludeFilesSw = new ArrayList<String>();
        vExcludeFilesSw.add(vPartitionImageFileName);

        try {
            // Every archive entry except the partition image is sent.
            sendSw(pConfig, vExcludeFilesSw);
        } finally {
            separateHeaderAndPayload(false);
        }

        log("...data sent successfully.");

        finalizeService(pConfig, false);
        
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }

}

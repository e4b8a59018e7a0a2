package com.velnenor.cs.device.io.s1.servicelogic.u8500;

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
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * S1 UX500 SUCR servicelogic: a software update that refreshes the content as well, so unlike
 * the SU no NOERASE entry is kept; the SIM lock of the device is kept.
 */
class S1U8500SUCR extends S1U8500ServiceLogic {

    private static final String S1BOOT = "cS1_BOOT";
    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    private static final String FSP = "cFSP";
    private static final String SEPARATE_HEADER_AND_PAYLOAD_FLAG = "cSEPARATE_HEADER_AND_PAYLOAD";

    static final String SIMLOCK_TAG = "SIMLOCK";

    /**
     * Production constructor; protocol and helpers are stored by the base class.
     */
    S1U8500SUCR(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Looks up protocol and helpers through the base class.
     */
    S1U8500SUCR() {
        super();
    }

    /**
     * Loader, system partition image, boot when needed, the rest of the application software and
     * the FSP without its SIMLOCK entries, then TA finalization and shutdown. The tracking is
     * stored after a successful run; flash-in-progress stays set on failure.
     */
    @Override
    public ServiceResult runService(ExecutingContext context, ExecutingServiceConfig config)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException {
        prepareService(context, config);
        aUtils.setFlashInProgress(aChannel, aProtocol, true);
        log("...service successfully prepared.");

        log("Sending data to the device...");
        // The system partition image is sent on its own first and left out of the zip below.
        List<String> appSwIgnore = new ArrayList<String>();
        appSwIgnore.add(sendPartitionImage(config));
        aUtils.updateBootIfNeeded(aChannel, config, aProtocol, config.getAttribute(ServiceFile.class, S1BOOT),
                config.getAttribute(ServiceFile.class, S1BOOTCONFIG), aIdentificationResult.getIdentifier("BootSWVer"));
        separateHeaderAndPayload(config, SEPARATE_HEADER_AND_PAYLOAD_FLAG);
        sendAppSw(config, appSwIgnore);
        sendFSP(config, aUtils.getTagValues(config, config.getAttribute(ServiceFile.class, FSP), SIMLOCK_TAG), false);
        log("...data sent successfully.");

        writeFlashTimestamp(true);
        aProtocol.shutdown(aChannel);
        log("...successfully finalized.");
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}

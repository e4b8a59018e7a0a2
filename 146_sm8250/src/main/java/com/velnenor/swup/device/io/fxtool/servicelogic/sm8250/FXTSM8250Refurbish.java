/*
 * Performs a full refurbish flash. runService initialises, stores RCA diagnostics, then delegates
 * to executeLogic and always attempts shutdown. executeLogic sets a flash-in-progress flag and
 * flashes the partition image, boot, application software, FSP and e-label. It then writes build
 * properties and sets slot "a" active. Next it disables the service menu, clears the flag, stamps
 * the flash time and synchronises. The final result depends on the device's "Activated"
 * identifier. The three-argument constructor lets another flow run executeLogic without going
 * through runService.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class FXTSM8250Refurbish extends FXTSM8250ServiceLogic {

    FXTSM8250Refurbish(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Fills the context, FxTool sub-channel and identification result directly from the given
     * context. This lets executeLogic, which reads these fields, run on an instance whose
     * runService is never called.
     */
    FXTSM8250Refurbish(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils,
            ExecutingContext pExecutingContext) {
        this(pProtocol, pServiceLogicUtils);
        aContext = pExecutingContext;
        aChannel = aContext.getChannel().getSubChannel(FxToolChannel.class);
        aIdentificationResult = aContext.getIdentficationResult();
    }

    FXTSM8250Refurbish() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException {

        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initService(pContext);
            // Diagnostics are stored before any flashing starts.
            storeRCADiagnosticsFailSafe();
            vResult = executeLogic(pConfig);
        } finally {
            vResult = aUtils.tryShutdownAndGetResult(aChannel, aProtocol, vResult);
            setLoaderLogs(pConfig);
        }

        return vResult;
    }

    ServiceResult executeLogic(ExecutingServiceConfig pConfig) throws IOException,
            SAXException, ParserConfigurationException, ServiceMisconfiguredException,
            TamperSimlockException {
        FXTSM8250FileToPartitionMapper vFileToPartitionMapper = new FXTSM8250FileToPartitionMapper();
        log("Sending data to the device...");
        // The flag is cleared only after every send step. If any step between here and the clear
        // throws, the flag remains set on the device.
        aUtils.setFlashInProgress(aChannel, aProtocol, true);

        Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);

        // Get the partition information of the phone
        List<String> vPartitionInfoData = aProtocol.getPartitionInfoData(aChannel);

        Optional<String> vBootDeliveryFileName = updateBoot(pConfig, vPartitionInfoData,
                vFileToPartitionMapper);

        // Files with these tags are excluded from the application-software and FSP sends. NOERASE
        // is not among them here.
        List<String> vExcludeTags = new ArrayList<String>();
        vExcludeTags.add("SIMLOCK");
        vExcludeTags.add("CARRIER");
        vExcludeTags.add("RESETNONSECUREADB");
        List<String> vExcludeFilesAppSw = new ArrayList<String>();
        // The files already sent as the partition image and boot delivery are excluded first, then
        // the tagged files from APP_SW are added.
        vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
        vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);

        vExcludeFilesAppSw.addAll(aUtils.getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                vExcludeTags.toArray(new String[0])));

        sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

        List<String> vExcludeFilesFSP = new ArrayList<String>();

        vExcludeFilesFSP.addAll(aUtils.getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class, FileKey.FSP),
                vExcludeTags.toArray(new String[0])));

        // The FSP exclusions come only from tags in the FSP service file.
        sendFSP(pConfig, vExcludeFilesFSP, false, vPartitionInfoData, vFileToPartitionMapper);

        // The e-label is written after the FSP, using the same partition info.
        sendELabel(pConfig, vPartitionInfoData);

        log("...data sent successfully.");

        log("Finalizing service. Please allow up to 10 minutes for this step...");

        // Build properties are written before slot "a" is set active, which is the reverse of the
        // ETS flow's order.
        sendBuildProperties(pConfig, vPartitionInfoData);

        aUtils.setActivePartition(aChannel, aProtocol,"TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";");

        disableServiceMenu();

        // The flag is cleared before the timestamp and synch, so the synch persists both changes.
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.setFlashTimestamp(aChannel, aProtocol);
        aUtils.synch(aChannel, aProtocol);

        // Activation is required only when the "Activated" identifier equals "false", ignoring
        // case. A null or any other value gives false.
        boolean vActivationRequired = "false".equalsIgnoreCase(aIdentificationResult
                .getIdentifier("Activated"));
        log("...successfully finalized.");
        // The returned result is built from the activation need and the configured service type,
        // with the second flag fixed at false.
        return aUtils.getServiceTypeResult(vActivationRequired, false, pConfig.getServiceType());

    }
}

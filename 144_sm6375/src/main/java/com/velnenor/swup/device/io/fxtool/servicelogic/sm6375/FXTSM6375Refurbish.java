package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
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

/**
 * Implementation of Refurbish service
 */
public class FXTSM6375Refurbish extends FXTSM6375ServiceLogic {

    FXTSM6375Refurbish(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    protected FXTSM6375Refurbish() {
    }

    /**
     * Used when another service reuses executeLogic without running initService; channel and
     * identification result are taken directly from the given context.
     */
    FXTSM6375Refurbish(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils,
        ExecutingContext pContext) {
        super(pProtocol, pServiceLogicUtils);
        this.aContext = pContext;
        this.aChannel = aContext.getChannel().getSubChannel(FxToolChannel.class);
        this.aIdentificationResult = aContext.getIdentficationResult();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException,
        ServiceMisconfiguredException {

        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            this.initService(pContext);
            // Called before any flashing so diagnostics are stored even if later steps fail.
            storeRCADiagnosticsFailSafe();
            vResult = executeLogic(pConfig);
        } finally {
            // Shutdown and log collection happen regardless of whether executeLogic threw.
            vResult = aUtils.tryShutdownAndGetResult(aChannel, aProtocol, vResult);
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

    /**
     * Execute this class logic without service init and shutdown, for code
     * reuse.
     */
    protected ServiceResult executeLogic(ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException,
        ServiceMisconfiguredException {

        this.log("Sending data to the device...");
        // Marks flashing as ongoing; it is cleared only at the end of a full run, so an
        // interrupted run leaves the flag set.
        aUtils.setFlashInProgress(this.aChannel, aProtocol, true);

        Optional<String> vPartitionImageFileName = this.sendPartitionImage(pConfig);
        List<String> vPartitionInfoData = aProtocol.getPartitionInfoData(aChannel);
        FXTSM6375FileToPartitionMapper vFileToPartitionMapper = new FXTSM6375FileToPartitionMapper();
        // The partition image and boot delivery files already sent are excluded from the app
        // software below so they are not written twice.
        Optional<String> vBootDeliveryFileName = updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

        // Unlike the SU service, NOERASE is not excluded, so those files are flashed during
        // refurbish.
        List<String> vExcludeTags = new ArrayList<>();
        vExcludeTags.add("SIMLOCK");
        vExcludeTags.add("CARRIER");
        vExcludeTags.add("RESETNONSECUREADB");

        List<String> vExcludeFilesAppSw = new ArrayList<>();

        vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
        vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
        vExcludeFilesAppSw.addAll(aUtils.getTagValues(pConfig, pConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                vExcludeTags.toArray(new String[] {})));

        this.sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);
        this.sendELabel(pConfig, vPartitionInfoData);

        this.log("...data sent successfully.");
        this.log("Finalizing service. Please allow up to 10 minutes for this step...");

        sendBuildProperties(pConfig, vPartitionInfoData);

        // Slot "a" is made active after all images are written.
        aUtils.setActivePartition(this.aChannel, this.aProtocol, "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";");
        disableServiceMenu();
        disableAdvancedCalibration();

        aUtils.setFlashInProgress(this.aChannel, aProtocol, false);
        aUtils.setFlashTimestamp(this.aChannel, aProtocol);
        aUtils.synch(this.aChannel, aProtocol);

        // Activation is required only when the identifier "Activated" is exactly "false" ignoring
        // case; a missing value counts as not required.
        boolean vActivationRequired = "false".equalsIgnoreCase(aIdentificationResult.getIdentifier("Activated"));
        this.log("...successfully finalized.");

        return aUtils.getServiceTypeResult(vActivationRequired, false,
                pConfig.getServiceType());
    }
}

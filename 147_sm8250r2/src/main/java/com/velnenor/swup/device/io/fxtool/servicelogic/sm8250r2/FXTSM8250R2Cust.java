/*
 * Runs the customize service after checking that the color, simlock and customer id files and the
 * SPC are configured. It then writes to the device in a fixed order: partition image, boot,
 * application software, color, customer id, simlock, e-label, SPC, build properties and active
 * slot a. The flash-in-progress flag is set before these writes and cleared after them, followed
 * by a timestamp and a sync. The partition info list is read once, after the partition image is
 * sent, and shared by every later write. When the simlock step asks for activation, it is done
 * right away if allowed and online, and the result is built from the two activation flags.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250r2;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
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

/**
 * Service logic for FXTSM8250R2 customize.
 */
class FXTSM8250R2Cust extends FXTSM8250R2ServiceLogic {

    /**
     * Creates a new FXTool SM8250R2 customize service logic.
     *
     * @param pProtocol The FX Tool protocol.
     * @param pServiceLogicUtils Utilities for FX Tool service logics.
     */
    FXTSM8250R2Cust(FxToolProtocol pProtocol,
        FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Creates a new FXTool SM8250R2 customize service logic.
     */
    FXTSM8250R2Cust() {
    }

    @Override
    public ServiceResult runService(
        ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException, SignSimlockException {

        // NOT_APPLICABLE is what tryShutdownAndGetResult receives when an exception leaves the try
        // block early.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);
            // Validation runs before any data is sent, so a misconfigured service throws
            // ServiceMisconfiguredException without writing to the device.
            checkMandatoryFiles(pConfig);

            log("Sending data to the device...");
            storeRCADiagnosticsFailSafe();
            // The flag is cleared only further down, after every write has succeeded; an exception
            // in between leaves it set to true.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);

            // Always get the partition info data and prepare a class for mapping the file names with the partitions
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            // The list is read after the partition image step, and the same list is passed to the
            // boot, app software and other write steps below.
            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());
            FXTSM8250R2FileToPartitionMapper vFileToPartitionMapper = new FXTSM8250R2FileToPartitionMapper();

            Optional<String> vBootDeliveryFileName = updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

            // File names already sent by the partition image and boot steps are excluded from app
            // software; for example, when both steps return a name, the list holds two entries and
            // sendAppSw skips both.
            List<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);

            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);
            sendColor(pConfig, vPartitionInfoData);
            sendCustomerId(pConfig, vPartitionInfoData);
            // sendSimLock reports whether the device still needs activation, which decides the
            // block further down.
            boolean vActivationRequired = sendSimLock(pConfig, vPartitionInfoData);
            sendELabel(pConfig, vPartitionInfoData);
            // The SPC is non-null here because checkMandatoryFiles rejects a missing one.
            getUtils().setSpc(getChannel(), getProtocol(), pConfig.getSpc());
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            sendBuildProperties(pConfig, vPartitionInfoData);
            getUtils().setActivePartition(getChannel(), getProtocol(), FXTSM8250R2Constants.SET_ACTIVE_SLOT_A);
            disableServiceMenu();
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            getUtils().setFlashTimestamp(getChannel(), getProtocol());
            getUtils().synch(getChannel(), getProtocol());
            log("...successfully finalized.");

            // Activate right away when possible, otherwise the result reports that activation is still required
            boolean vActivationPerformed = false;
            // All three conditions must hold; for example, with activation required, skipping not
            // requested but no online connection, no signing happens and vActivationRequired stays
            // true for the result.
            if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
                log("Activation ongoing...");
                log("Sending data to the device...");
                getUtils().signSimlock(
                    getChannel(), pContext, pConfig, getProtocol(), getIdentifiers().getIMEI(),
                    getProtocol().getSystemInfoBytes(getChannel()));
                log("...data sent successfully.");
                // success
                vActivationRequired = false;
                // After signing, the flags are flipped so that getCustomizeResult reports
                // activation as performed and no longer required.
                vActivationPerformed = true;
            }

            vResult = getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
        } finally {
            // Shutdown runs even after an exception, and its return value becomes the final
            // result.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }

        return vResult;
    }

    /**
     * Checks so that color file, simlock file and customer id file as well as the SPC are present in the service
     * config.
     *
     * @param pServiceConfig
     *            the service config
     * @throws ServiceMisconfiguredException
     *             if any of the required files or the SPC are missing
     */
    private void checkMandatoryFiles(ExecutingServiceConfig pServiceConfig) throws ServiceMisconfiguredException {
        // The attributes are checked in order (color, simlock, customer id, SPC), and only the
        // first missing one is reported.
        ServiceFile vColor = pServiceConfig.getAttribute(ServiceFile.class, FileKey.COLOR);
        ServiceFile vSimLock = pServiceConfig.getAttribute(ServiceFile.class, FileKey.SIM_LOCK);
        ServiceFile vCustomerId = pServiceConfig.getAttribute(ServiceFile.class, FileKey.CUSTOMER_ID);
        String vSpc = pServiceConfig.getSpc();
        // <FILE> is a placeholder that each check replaces with the name of the missing FileKey.
        String vMsg = "The service is missing the mandatory file <FILE>."
            + "Please check the configuration of the service!";

        if (vColor == null) {
            throw new ServiceMisconfiguredException(vMsg.replace("<FILE>", FileKey.COLOR.toString()));
        }
        if (vSimLock == null) {
            throw new ServiceMisconfiguredException(vMsg.replace("<FILE>", FileKey.SIM_LOCK.toString()));
        }
        if (vCustomerId == null) {
            throw new ServiceMisconfiguredException(vMsg.replace("<FILE>", FileKey.CUSTOMER_ID.toString()));
        }
        // A null SPC is reported with a message about the sales item count instead of the file
        // template.
        if (vSpc == null) {
            vMsg = "The service contains no sales item or more than one."
            + "Please check the configuration of the service!";
            throw new ServiceMisconfiguredException(vMsg);
        }
    }
}

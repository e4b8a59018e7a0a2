/*
 * Runs the customize service. It first checks that the color, SIM lock and customer id files and
 * an SPC are configured. It then writes the partition image, boot, application software, color,
 * customer id, SIM lock, e-label, SPC and build properties while a flash-in-progress flag is set.
 * After making slot a active, it disables the service menu, wipes the eSIM and disables advanced
 * calibration before clearing the flag, stamping and synching. If the SIM lock step reports that
 * activation is needed, the context allows it and the check finds it online, it signs the SIM lock
 * right away.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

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

class FXTSM6375Cust extends FXTSM6375ServiceLogic {

    FXTSM6375Cust(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6375Cust() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException,
            SignSimlockException {

        // Kept as NOT_APPLICABLE when any step before getCustomizeResult throws, and handed in
        // that state to tryShutdownAndGetResult.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initService(pContext);

            // Configuration is checked before any data is sent, so a misconfigured service fails
            // before the device is written.
            checkMandatoryFiles(pConfig);

            log("Sending data to the device...");
            storeRCADiagnosticsFailSafe();
            // Set before the first write and cleared only near the end, so an exception anywhere
            // in between leaves the flag set on the device.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);

            // Partition info is read once and shared by every later step that needs it.
            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());
            // One mapper instance is shared by updateBoot and sendAppSw.
            FXTSM6375FileToPartitionMapper vFileToPartitionMapper
                    = new FXTSM6375FileToPartitionMapper();
            Optional<String> vBootDeliveryFileName =
                    updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

            // Files already written by the partition image and boot steps are excluded from
            // sendAppSw. Example: with no partition image and a boot delivery file present, the
            // list holds just the boot file name.
            List<String> vExcludeFilesAppSw = new ArrayList<String>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);

            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);
            sendColor(pConfig, vPartitionInfoData);
            sendCustomerId(pConfig, vPartitionInfoData);
            // The returned flag decides whether activation is attempted below.
            boolean vActivationRequired = sendSimLock(pConfig, vPartitionInfoData);
            sendELabel(pConfig, vPartitionInfoData);
            // checkMandatoryFiles has already made sure the SPC is not null.
            getUtils().setSpc(getChannel(), getProtocol(), pConfig.getSpc());
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            sendBuildProperties(pConfig, vPartitionInfoData);
            getUtils().setActivePartition(getChannel(), getProtocol(),
                    FXTSM6375Constants.SET_ACTIVE_SLOT_A);
            disableServiceMenu();
            sendWipeESIM();
            disableAdvancedCalibration();
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            getUtils().setFlashTimestamp(getChannel(), getProtocol());
            getUtils().synch(getChannel(), getProtocol());
            log("...successfully finalized.");

            boolean vActivationPerformed = false;
            // Activation needs all three conditions. Because of short-circuit evaluation,
            // checkOnline is called only when activation is required and not skipped.
            if (vActivationRequired && !pContext.shouldSkipActivation()
                    && pContext.checkOnline()) {
                log("Activation ongoing...");
                log("Sending data to the device...");
                getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(),
                        getIdentifiers().getIMEI(), getProtocol().getSystemInfoBytes(getChannel()));
                log("...data sent successfully.");
                // Flipping both flags makes getCustomizeResult report a performed activation
                // instead of a pending one.
                vActivationRequired = false;
                vActivationPerformed = true;
            }

            // Flag pairs reaching here: required and not performed when activation was skipped or
            // offline, performed when it ran, and neither when the SIM lock step needed none.
            vResult = getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);

        } finally {
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

    /**
     * Checks color, SIM lock, customer id and SPC in that order and throws for the first one
     * missing, naming the file key by replacing the <FILE> placeholder. A missing SPC gets its own
     * message about sales items.
     */
    private void checkMandatoryFiles(ExecutingServiceConfig pServiceConfig)
                                                throws ServiceMisconfiguredException {
        ServiceFile vColor
                = pServiceConfig.getAttribute(ServiceFile.class,
                FileKey.COLOR);
        ServiceFile vSimLock
                = pServiceConfig.getAttribute(ServiceFile.class,
                FileKey.SIM_LOCK);
        ServiceFile vCustomerId
                = pServiceConfig.getAttribute(ServiceFile.class,
                FileKey.CUSTOMER_ID);
        String vSpc = pServiceConfig.getSpc();
        String vMsg = "The service is missing the mandatory file <FILE>."
                + "Please check the configuration of the service!";
        if (vColor == null) {
            throw new ServiceMisconfiguredException(
                    vMsg.replace("<FILE>", FileKey.COLOR.toString()));
        }
        if (vSimLock == null) {
            throw new ServiceMisconfiguredException(
                          vMsg.replace("<FILE>", FileKey.SIM_LOCK.toString()));
        }
        if (vCustomerId == null) {
            throw new ServiceMisconfiguredException(
                    vMsg.replace("<FILE>", FileKey.CUSTOMER_ID.toString()));
        }
        if (vSpc == null) {
            vMsg = "The service contains no sales item or more than one."
                    + "Please check the configuration of the service!";
            throw new ServiceMisconfiguredException(vMsg);
        }
    }
}

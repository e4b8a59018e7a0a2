package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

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

class FXTSM4350Cust extends FXTSM4350ServiceLogic {

    FXTSM4350Cust(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM4350Cust() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException, SignSimlockException {

        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initService(pContext);
            // Checks the configuration before any write, so a misconfigured service fails before
            // the device is touched.
            checkMandatoryFiles(pConfig);

            log("Sending data to the device...");

            storeRCADiagnosticsFailSafe();

            // The flash-in-progress flag stays set if any step below throws, because it is cleared
            // only on the success path.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);

            /*
             * check SystemPartition
             */
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);

            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());

            FXTSM4350FileToPartitionMapper vFileToPartitionMapper = new FXTSM4350FileToPartitionMapper();
            /*
             * check boot partition
             */
            Optional<String> vBootDeliveryFileName = updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

            // Files already written as the partition image or the boot delivery are excluded, so
            // sendAppSw does not flash them a second time.
            List<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);

            /*
             * Send all necessary files to identified partitions
             */
            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

            sendColor(pConfig, vPartitionInfoData);

            sendCustomerId(pConfig, vPartitionInfoData);

            boolean vActivationRequired = sendSimLock(pConfig, vPartitionInfoData);

            sendELabel(pConfig, vPartitionInfoData);

            getUtils().setSpc(getChannel(), getProtocol(), pConfig.getSpc());

            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");

            sendBuildProperties(pConfig, vPartitionInfoData);

            /*
             * Activate slot a
             */
            getUtils().setActivePartition(getChannel(), getProtocol(), FXTSM4350Constants.SET_ACTIVE_SLOT_A);

            disableServiceMenu();

            sendWipeESIM();

            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);

            getUtils().setFlashTimestamp(getChannel(), getProtocol());

            getUtils().synch(getChannel(), getProtocol());

            log("...successfully finalized.");

            boolean vActivationPerformed = false;
            // Activation runs inline only when the SIM lock needs it, it is not skipped, and the
            // context is online; otherwise the result reports that activation is still required.
            if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
                log("Activation ongoing...");
                log("Sending data to the device...");
                getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(), getIdentifiers().getIMEI(),
                        getProtocol().getSystemInfoBytes(getChannel()));
                log("...data sent successfully.");
                vActivationRequired = false;
                vActivationPerformed = true;
            }

            vResult = getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
        } finally {
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

    /**
     * Throws for the first missing item, in order color, SIM lock, customer id, SPC, so only one
     * problem is reported per run.
     */
    private void checkMandatoryFiles(ExecutingServiceConfig pServiceConfig) throws ServiceMisconfiguredException {
        ServiceFile vColor = pServiceConfig.getAttribute(ServiceFile.class, FileKey.COLOR);
        ServiceFile vSimLock = pServiceConfig.getAttribute(ServiceFile.class, FileKey.SIM_LOCK);
        ServiceFile vCustomerId = pServiceConfig.getAttribute(ServiceFile.class, FileKey.CUSTOMER_ID);
        String vSpc = pServiceConfig.getSpc();

        String vMsg = "The service is missing the mandatory file <FILE>."
                + "Please check the configuration of the service!";

        if (vColor == null) {
            throw new ServiceMisconfiguredException(vMsg.replace("<FILE>", FileKey.COLOR.toString()));
        } else if (vSimLock == null) {
            throw new ServiceMisconfiguredException(vMsg.replace("<FILE>", FileKey.SIM_LOCK.toString()));
        } else if (vCustomerId == null) {
            throw new ServiceMisconfiguredException(vMsg.replace("<FILE>", FileKey.CUSTOMER_ID.toString()));
        } else if (vSpc == null) {
            vMsg = "The service contains no sales item or more than one."
                    + "Please check the configuration of the service!";
            throw new ServiceMisconfiguredException(vMsg);
        }

    }
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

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

public class FXTSM6375SU extends FXTSM6375ServiceLogic {

    FXTSM6375SU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    protected FXTSM6375SU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException,
        TamperSimlockException, ServiceMisconfiguredException {

        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            this.initService(pContext);
            this.log("Sending data to the device...");
            // Cleared only after all data and build properties are written; a failure leaves the
            // flag set on the device.
            getUtils().setFlashInProgress(this.getChannel(), this.getProtocol(), true);

            Optional<String> vPartitionImageFileName = this.sendPartitionImage(pConfig);

            List<String> vPartitionInfoData = getProtocol()
                .getPartitionInfoData(getChannel());
            FXTSM6375FileToPartitionMapper vFileToPartitionMapper = new FXTSM6375FileToPartitionMapper();
            // Files sent as partition image or boot delivery are added to the exclusion list so
            // sendAppSw skips them.
            Optional<String> vBootDeliveryFileName = updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

            List<String> vExcludeTags = new ArrayList<>();
            // NOERASE files are skipped here, unlike Refurbish, so the data they cover is kept
            // during a software update.
            vExcludeTags.add("NOERASE");
            vExcludeTags.add("SIMLOCK");
            vExcludeTags.add("CARRIER");
            vExcludeTags.add("RESETNONSECUREADB");
            List<String> vExcludeFilesAppSw = new ArrayList<>();

            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            vExcludeFilesAppSw.addAll(getUtils()
                    .getTagValues(pConfig, pConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                            vExcludeTags.toArray(new String[] {})));

            this.sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper );
            // Customer ID is sent only by this service, not by Refurbish.
            this.sendCustomerId(pConfig, vPartitionInfoData);
            this.sendELabel(pConfig, vPartitionInfoData);
            this.log("...data sent successfully.");
            this.log("Finalizing service. Please allow up to 10 minutes for this step...");

            sendBuildProperties(pConfig, vPartitionInfoData);

            // Slot "a" is made active only after every image is written.
            getUtils().setActivePartition(this.getChannel(), this.getProtocol(), "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";");
            disableServiceMenu();

            getUtils().setFlashInProgress(this.getChannel(), this.getProtocol(), false);
            getUtils().setFlashTimestamp(this.getChannel(), this.getProtocol());
            getUtils().synch(this.getChannel(), this.getProtocol());

            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);

        } finally {
            // Always runs so the device is shut down and loader logs saved; the returned result
            // may come from the shutdown step.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }

        this.log("...successfully finalized.");
        return vResult;
    }

}

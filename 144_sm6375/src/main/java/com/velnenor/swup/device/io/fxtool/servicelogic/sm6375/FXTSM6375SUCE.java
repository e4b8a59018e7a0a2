/*
 * Runs a full software flash on the device through the FxTool protocol and returns the result. It
 * first sends the system partition image and reads the device's partition list. It then patches
 * the platform id in the system and boot info and updates the boot delivery. Next it sends the
 * application software, customer id and e-label, and sends the build properties last. It then
 * selects slot a, disables the service menu, clears the flash-in-progress flag, stamps and syncs.
 * Whatever happens, the finally block shuts the device down and collects the loader logs.
 */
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

public class FXTSM6375SUCE extends FXTSM6375ServiceLogic {

    FXTSM6375SUCE(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    protected FXTSM6375SUCE() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
        ServiceMisconfiguredException {
        // Stays NOT_APPLICABLE if any step throws, and tryShutdownAndGetResult then derives the
        // returned result from it.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Must come first, because it sets the channel and identification result that
            // getChannel and updateBoot read.
            initService(pContext);
            log("Sending data to the device...");
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);
            // Send system partition image file to the device.
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            // This partition list is passed to every later sender, so the same device layout is
            // used throughout.
            List<String> vPartitionInfoData =
                getProtocol().getPartitionInfoData(getChannel());

            // One mapper instance is shared by updateBoot and sendAppSw.
            FXTSM6375FileToPartitionMapper vFileToPartitionMapper =
                new FXTSM6375FileToPartitionMapper();

            // Read the system and boot info, patch the platform id value to 0 and update the
            // boot delivery.
            Optional<String> vBootDeliveryFileName =
                updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

            // Send application settings and information
            List<String> vExcludeTags = new ArrayList<>();
            vExcludeTags.add("SIMLOCK");
            vExcludeTags.add("CARRIER");
            vExcludeTags.add("RESETNONSECUREADB");
            // Files already sent, plus files tagged SIMLOCK, CARRIER or RESETNONSECUREADB, are
            // kept out of the application software upload, and sendAppSw adds its BUILDPROPS and
            // FACTORY_ONLY files to this list.
            List<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            vExcludeFilesAppSw.addAll(getUtils().getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class,
                    FileKey.APP_SW),
                vExcludeTags.toArray(new String[0])));

            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData,
                vFileToPartitionMapper);
            sendCustomerId(pConfig, vPartitionInfoData);
            sendELabel(pConfig, vPartitionInfoData);

            log("...data sent successfully.");

            // Finalize
            log("Finalizing service. Please allow up to 10 minutes" + " for this step...");

            // Sends the BUILDPROPS files that sendAppSw collected and held back, so it depends on
            // sendAppSw having run first.
            sendBuildProperties(pConfig, vPartitionInfoData);

            getUtils().setActivePartition(getChannel(),
                getProtocol(),
                "TYPE=\"SET_ACTIVE_SLOT\";" + "SLOT=\"a\";");

            disableServiceMenu();

            // Cleared only after every write succeeded, so on an exception the flag stays set.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            getUtils().setFlashTimestamp(getChannel(), getProtocol());
            getUtils().synch(getChannel(), getProtocol());
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            vResult =
                getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(),
                    vResult);
            // Runs after the shutdown, so loader logs are kept on failure as well.
            setLoaderLogs(pConfig);
        }
        log("...successfully finalized.");
        return vResult;
    }
}

/*
 * Runs the embedded test software service on an SM8250 device. It flashes the partition image,
 * boot and application software, then the FSP, leaving out the files listed under the SIMLOCK,
 * CARRIER, RESETNONSECUREADB and NOERASE tags of the ETS descriptors. Afterwards it sets slot a
 * active, writes build properties and synchronises. Unlike customize, it does not touch the
 * flash-in-progress flag, writes no e-label, disables no service menu and performs no activation.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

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

/**
 * Ets service class that can execute the service specific actions.
 */
public class FXTSM8250ETS extends FXTSM8250ServiceLogic
{
    /**
     * Default constructor.
     *
     * @param pProtocol
     *            to use in service
     * @param pServiceLogicUtils
     *            utilities to use in service
     */
    FXTSM8250ETS(final FxToolProtocol pProtocol, final FxToolServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }

    protected FXTSM8250ETS()
    {
        super();
    }

    @Override
    public ServiceResult runService(final ExecutingContext pContext, final ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
        ServiceMisconfiguredException
    {
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try
        {
            initService(pContext);

            log("Sending data to the device...");
            // Returns the name of the image file when one was sent, so that file can be left out
            // of the application software step.
            final Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);

            // One partition info list, read after the partition image is sent, is shared by all
            // later flashing steps.
            final List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());

            final FXTSM8250FileToPartitionMapper vFileToPartitionMapper = new FXTSM8250FileToPartitionMapper();

            final Optional<String> vBootDeliveryFileName =
                updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

            // Files listed under these tags in the ETS descriptors are skipped in both the
            // application software and FSP steps.
            final List<String> vExcludeTags = new ArrayList<>();
            vExcludeTags.add(FXTSM8250Constants.UPDATE_XML_SIMLOCK);
            vExcludeTags.add(FXTSM8250Constants.UPDATE_XML_CARRIER);
            vExcludeTags.add(FXTSM8250Constants.UPDATE_XML_RESETNONSECUREADB);
            vExcludeTags.add(FXTSM8250Constants.UPDATE_XML_NOERASE);

            final List<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            // Adds the values of the excluded tags found in the ETS_APP_SW service file to the
            // files already excluded by the image and boot steps.
            vExcludeFilesAppSw.addAll(
                getUtils().getTagValues(
                    pConfig,
                    pConfig.getAttribute(ServiceFile.class, FileKey.ETS_APP_SW),
                    vExcludeTags.toArray(new String[0])));

            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

            final List<String> vExcludeFilesFSP = new ArrayList<>();
            // The FSP exclusions come only from the ETS_FSP file's tag values, since the image and
            // boot files are not part of that step.
            vExcludeFilesFSP.addAll(
                getUtils().getTagValues(
                    pConfig,
                    pConfig.getAttribute(ServiceFile.class, FileKey.ETS_FSP),
                    vExcludeTags.toArray(new String[0])));

            // The third argument is false here, unlike customize, and the returned activation flag
            // is ignored.
            sendFSP(pConfig, vExcludeFilesFSP, false, vPartitionInfoData, vFileToPartitionMapper);
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");

            // Here the slot is set active before the build properties are written, whereas
            // customize writes build properties first.
            getUtils().setActivePartition(getChannel(), getProtocol(), FXTSM8250Constants.SET_ACTIVE_SLOT_A);

            sendBuildProperties(pConfig, vPartitionInfoData);

            getUtils().synch(getChannel(), getProtocol());

            // SUCCESSFUL is set only after synch returns; the shutdown in the finally block may
            // still replace it.
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        }
        finally
        {
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }

        log("...successfully finalized.");
        return vResult;
    }
}

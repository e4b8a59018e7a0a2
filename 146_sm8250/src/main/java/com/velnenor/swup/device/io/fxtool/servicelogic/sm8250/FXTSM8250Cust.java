/*
 * Runs the customize service on an SM8250 device. It flashes the partition image, boot,
 * application software, FSP, e-label and build properties in that order, all using one partition
 * info list read from the device. It then sets slot a active, disables the service menu, clears
 * the flash-in-progress flag and synchronises. If the FSP step reports that activation is needed,
 * the service is not told to skip it, and the context is online, it signs the simlock in the same
 * session. The result is built from the activation flags and then passed through the shutdown in
 * the finally block.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Customize service class that can execute the service specific actions.
 */
class FXTSM8250Cust extends FXTSM8250ServiceLogic
{
    /**
     * Default constructor.
     *
     * @param pProtocol
     *            to use in service
     * @param pServiceLogicUtils
     *            utilities to use in service
     */
    FXTSM8250Cust(final FxToolProtocol pProtocol, final FxToolServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8250Cust()
    {
        super();
    }

    @Override
    public ServiceResult runService(final ExecutingContext pContext, final ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
        ServiceMisconfiguredException, SignSimlockException
    {
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try
        {
            initService(pContext);

            log("Sending data to the device...");
            // Diagnostics are stored before any flashing starts.
            storeRCADiagnosticsFailSafe();

            // The flag is set before the first write and is cleared only after all partitions and
            // settings have been written.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);

            // Returns the name of the image file when one was sent, so that file can be left out
            // of the application software step.
            final Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);

            // Read after the partition image is sent; this one list is shared by the boot,
            // application software, FSP, e-label and build-property steps.
            final List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());

            final FXTSM8250FileToPartitionMapper vFileToPartitionMapper = new FXTSM8250FileToPartitionMapper();

            final Optional<String> vBootDeliveryFileName =
                updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

            // Files already written by the partition image and boot steps are excluded, so
            // sendAppSw does not write them a second time.
            final List<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

            // Unlike ETS, customize excludes no FSP files.
            final List<String> vExcludeFilesFSP = new ArrayList<>();

            // The return value decides whether activation is attempted after flashing.
            boolean vActivationRequired =
                sendFSP(pConfig, vExcludeFilesFSP, true, vPartitionInfoData, vFileToPartitionMapper);

            sendELabel(pConfig, vPartitionInfoData);

            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");

            sendBuildProperties(pConfig, vPartitionInfoData);
            getUtils().setActivePartition(getChannel(), getProtocol(), FXTSM8250Constants.SET_ACTIVE_SLOT_A);

            disableServiceMenu();

            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            getUtils().setFlashTimestamp(getChannel(), getProtocol());

            getUtils().synch(getChannel(), getProtocol());

            log("...successfully finalized.");

            boolean vActivationPerformed = false;
            // All three conditions must hold. For example, if activation is required but the
            // context is offline, vActivationRequired stays true and getCustomizeResult receives
            // (true, false).
            if ((vActivationRequired) && (!pContext.shouldSkipActivation()) && (pContext.checkOnline()))
            {
                log("Activation ongoing...");
                log("Sending data to the device...");
                getUtils().signSimlock(getChannel(),
                    pContext,
                    pConfig,
                    getProtocol(),
                    getIdentifiers().getIMEI(),
                    getProtocol().getSystemInfoBytes(getChannel()));
                log("...data sent successfully.");

                // The flags are updated so the result reports activation as done rather than still
                // pending.
                vActivationRequired = false;
                vActivationPerformed = true;
            }

            vResult = getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
        }
        finally
        {
            // Shutdown and loader log storage run even if a step throws.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }

        return vResult;
    }
}

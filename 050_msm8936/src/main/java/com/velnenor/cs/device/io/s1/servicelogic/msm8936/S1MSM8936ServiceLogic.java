package com.velnenor.cs.device.io.s1.servicelogic.msm8936;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1PlatformServiceLogic;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1SendingServiceLogic;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;

import java.io.IOException;

/**
 * Common steps of the S1 MSM8936 service logics. The context, channel and identification result
 * are set by initService, or by a subclass constructor that takes them from a running context;
 * every send step relies on them.
 */
abstract class S1MSM8936ServiceLogic extends S1PlatformServiceLogic implements S1SendingServiceLogic
{
    /**
     * Constructor. Sets up Protocol and ServiceLogicUtils.
     *
     * @param pProtocol the Protocol to use in the Service
     * @param pServiceLogicUtils the utils to use in the Service
     */
    S1MSM8936ServiceLogic(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Registry constructor. Looks up the S1 protocol in the OSGi service registry, so the class
     * must be loaded by an OSGi bundle.
     */
    S1MSM8936ServiceLogic()
    {
        super();
    }

    /**
     * Stores the context and config, sends and configures the loader and raises the USB buffer
     * size.
     *
     * @param pContext the {@link ExecutingContext}
     * @param pConfig the {@link ExecutingServiceConfig}
     * @param pSetFlashInProgress true to flag the device as being flashed
     * @param pSendDiagnostics true to store the RCA diagnostics of the device
     * @throws IOException on failed communication
     */
    public void initService(ExecutingContext pContext, ExecutingServiceConfig pConfig, boolean pSetFlashInProgress,
            boolean pSendDiagnostics) throws IOException
    {
        prepareService(pContext, pConfig);

        if (pSendDiagnostics)
        {
            // A RED device counts as commercial
            aUtils.storeRCADiagnostics(pContext, aChannel, aProtocol, aIdentificationResult.getColor() == Color.RED,
                    true);
        }

        if (pSetFlashInProgress)
        {
            aUtils.setFlashInProgress(aChannel, aProtocol, true);
        }
        log("...service successfully prepared.");
    }

    /**
     * Writes the flash timestamp and clears the flash-in-progress flag.
     *
     * @param pConfig the {@link ExecutingServiceConfig}
     * @param pClearStartupReason true to reset the startup reason
     * @param pCloseS1 true to close the S1 session afterwards
     * @throws IOException on failed communication
     */
    public void finalizeService(ExecutingServiceConfig pConfig, boolean pClearStartupReason, boolean pCloseS1)
        throws IOException
    {
        writeFlashTimestamp(pClearStartupReason);
        if (pCloseS1)
        {
            closeS1();
        }
        log("...successfully finalized.");
    }

    /**
     * Closes the S1 session, restarting the device if that was requested.
     *
     * @throws IOException on failed communication
     */
    public void closeS1() throws IOException
    {
        aUtils.closeS1(aChannel, aProtocol, isRestartRequested());
    }

    boolean isRestartRequested()
    {
        return aContext.isDeviceRestartRequested();
    }
}

package com.velnenor.cs.device.io.s1.servicelogic.msm8974;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1PlatformServiceLogic;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;

import java.io.IOException;

/**
 * Common steps of the S1 MSM8974 service logics. initialize must run first: the context, config,
 * channel and identification result that the other steps use are stored there.
 */
abstract class S1MSM8974ServiceLogic extends S1PlatformServiceLogic
{
    /**
     * Constructor of S1MSM8974ServiceLogic.
     * 
     * @param pProtocol
     *            {@link S1Protocol} used to communicate with the device
     * @param pServiceLogicUtils
     *            {@link S1ServiceLogicUtils} wrapping S1Protocol and needed for
     *            communication
     */
    S1MSM8974ServiceLogic(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Looks up the S1 protocol in the OSGi service registry, so the class must be loaded by an
     * OSGi bundle.
     */
    S1MSM8974ServiceLogic()
    {
        super();
    }

    /**
     * Stores the context and config, sends the loader, configures it and raises the USB buffer
     * size.
     * 
     * @param pContext
     *            the execution context
     * @param pConfig
     *            the service configuration
     * @throws IOException
     *             on failed communication
     */
    public void initialize(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException
    {
        prepareService(pContext, pConfig);

        log("...service successfully prepared.");
    }

    /**
     * Sets or clears the flash-in-progress flag of the device.
     * 
     * @param pFlashInProgress
     *            the flag value
     * @throws IOException
     *             on failed communication
     */
    public void setFlashInProgress(boolean pFlashInProgress) throws IOException
    {
        aUtils.setFlashInProgress(aChannel, aProtocol, pFlashInProgress);
    }

    /**
     * Stores the RCA diagnostics of the device; a RED device counts as commercial.
     * 
     * @param pContext
     *            the execution context
     * @throws IOException
     *             on failed communication
     */
    public void sendCrashLogs(ExecutingContext pContext) throws IOException
    {
        aUtils.storeRCADiagnostics(pContext, aChannel, aProtocol,
                aIdentificationResult.getColor() == Color.RED, false);
    }

    /**
     * Sends the QxDM TA files of the service.
     * 
     * @param pConfig
     *            the service configuration
     * @throws IOException
     *             on failed communication or if the service holds no QxDM file
     */
    public void sendQxDM(ExecutingServiceConfig pConfig) throws IOException
    {
        aUtils.sendTAFiles(aChannel, aProtocol, pConfig, false, S1MSM8974Constants.QXDM_ENABLE,
                S1MSM8974Constants.QXDM_DISABLE);
    }

    /**
     * Writes the flash timestamp, clears the flash-in-progress flag and shuts the protocol down.
     * 
     * @param pConfig
     *            the service configuration
     * @param pReset
     *            true to reset the startup reason
     * @throws IOException
     *             on failed communication
     */
    public void finalizeService(ExecutingServiceConfig pConfig, boolean pReset) throws IOException
    {
        writeFlashTimestamp(pReset);
        shutdown();

        log("...successfully finalized.");
    }

    void shutdown() throws IOException
    {
        aProtocol.shutdown(aChannel);
    }
}

package com.velnenor.cs.device.io.s1.servicelogic.msm8x26ff;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1PlatformServiceLogic;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

import java.io.IOException;

/**
 * S1 MSM8x26FF basic service logic
 */
abstract class S1MSM8x26FFServiceLogic extends S1PlatformServiceLogic
{

	/**
	 * @param protocol
	 *        {@link S1Protocol} instance
	 * @param utils
	 *        {@link S1ServiceLogicUtils} containing methods common for S1 service logic
	 */
	S1MSM8x26FFServiceLogic(final S1Protocol protocol, final S1ServiceLogicUtils utils)
	{
		super(protocol, utils);
	}

	/**
	 * Obtains the protocol from the framework and the utilities from the factory.
	 */
	S1MSM8x26FFServiceLogic()
	{
		// Needs a running OSGi framework; it looks up the PROTOCOL_S1 service through this class's
		// bundle.
		super();
	}

	/**
	 * This is called before all other executeSteps methods
	 */
	public void initialize(final ExecutingContext _Context, final ExecutingServiceConfig config) throws IOException
	{
		// Must run before any other method here, since log, the channel and the identification
		// result all depend on the fields it sets. It sends and configures the loader and sets
		// the max USB buffer size.
		prepareService(_Context, config);

		log("...service successfully prepared.");
	}

	/**
	 * Sets 'Flash is in progress' flag in TA
	 * 
	 * @param inProgress
	 *        whether flash is in progress
	 * @throws IOException
	 *         if local I/O error occurs
	 */
	public void setFlashInProgress(final boolean inProgress) throws IOException
	{
		// Reads aChannel, so it must be called after initialize.
		aUtils.setFlashInProgress(aChannel, aProtocol, inProgress);
	}

	/**
	 * Does nothing for this platform
	 * 
	 * @param context
	 *        the executing context
	 * @throws IOException
	 *         if there's an io error
	 */
	public void sendCrashLogs(final ExecutingContext context) throws IOException
	{
	}

	/**
	 * Send ELABEL into the phone
	 * 
	 * @param config
	 *        - execution config
	 * @throws IOException
	 */
	public void sendELabel(final ExecutingServiceConfig config) throws IOException
	{
		// The e-label is sent only to RED devices, and only when a cE_LABEL file is present;
		// otherwise nothing happens.
		if (aIdentificationResult.getColor() == Color.RED)
		{
			TessFile eLable = config.getAttribute(TessFile.class, "cE_LABEL");
			if (eLable != null)
			{
				aUtils.sendZipFile(aChannel, config, aProtocol, eLable, null);
			}
		}
	}

	/**
	 * Send TA into the phone
	 * 
	 * @param config
	 *        - execution config
	 * @throws IOException
	 */
	public void sendTA(final ExecutingServiceConfig config) throws IOException
	{
		aUtils.sendTaFile(aChannel, config, aProtocol, config.getAttribute(TessFile.class, "cTA"));
	}

	/**
	 * This is called after all other executeSteps have finished
	 * 
	 * @throws IOException
	 */
	public void finalize(final ExecutingServiceConfig config, final boolean removeStartupReason) throws IOException
	{
		// The TA is opened for the startup reason, timestamp and flag writes, then is closed
		// before tracking.
		writeFlashTimestamp(removeStartupReason);

		/* Store tracking after writing has finished */
		aUtils.storeTrackingAfter(aContext, config.getAttribute(TessFile.class, "cAPP_SW"),
				config.getAttribute(TessFile.class, "cFSP"));

		// The protocol is shut down last, after the TA is closed and tracking is stored.
		shutdown();
		log("...successfully finalized.");
	}

	/**
	 * Sends the S1 protocol shutdown
	 * 
	 * @throws IOException
	 */
	void shutdown() throws IOException
	{
		aProtocol.shutdown(aChannel);
	}
}

package com.velnenor.cs.device.io.s1.servicelogic.msm8x26ff;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * S1 MSM8x26FF basic service logic
 */
abstract class S1MSM8x26FFServiceLogic implements GenericServiceLogic
{

	/** Common context */
	private ExecutingContext aContext;

	/** Reference to Generic Channel */
	private GenericChannel aChannel;

	/** Identification values read from the phone */
	private IdentificationResult aIdentificationResult;

	/** Reference to S1 Protocol */
	private final S1Protocol aProtocol;

	/** Reference to S1ServiceLogic Utility */
	private final S1ServiceLogicUtils aUtils;

	/**
	 * @param protocol
	 *        {@link S1Protocol} instance
	 * @param utils
	 *        {@link S1ServiceLogicUtils} containing methods common for S1 service logic
	 */
	S1MSM8x26FFServiceLogic(final S1Protocol protocol, final S1ServiceLogicUtils utils)
	{
		aProtocol = protocol;
		aUtils = utils;
	}

	/**
	 * Obtains the protocol from the framework and the utilities from the factory.
	 */
	S1MSM8x26FFServiceLogic()
	{
		// Needs a running OSGi framework; it looks up the PROTOCOL_S1 service through this class's
		// bundle.
		aProtocol = initProtocol();
		aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
	}

	/**
	 * This is called before all other executeSteps methods
	 */
	@Override
	public void initialize(final ExecutingContext _Context, final ExecutingServiceConfig config) throws IOException
	{
		// Must run before any other method here, since log, the channel and the identification
		// result all depend on these fields.
		aContext = _Context;
		log("Preparing service...");
		aChannel = aContext.getChannel();
		aIdentificationResult = aContext.getIdentficationResult();

		/* send loader */
		aUtils.sendLoader(aChannel, config, aProtocol, (TessFile) config.getAttribute(TessFile.class,
		        "cLOADER"), aIdentificationResult.getColor() == Color.BROWN);

		/* Set max USB buffer size */
		aUtils.useMaxUSBBufferSize(aChannel);

		log("...service successfully prepared.");
	}

	/**
	 * Split the file to send into separated frames for payload and header.
	 * 
	 * @param value
	 *        - boolean to enable/disable split.
	 */
	public void separateHeaderAndPayload(final boolean value)
	{
		// The setting stays on the shared protocol object and is never reset in this class.
		aProtocol.setSeparateHeaderAndPayload(value);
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
	 * Send Img into the phone
	 * 
	 * @param config
	 *        - execution config
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public String sendPartitionImage(final ExecutingServiceConfig config) throws IOException, SAXException,
	        ParserConfigurationException
	{
		// The partition image is read from the cAPP_SW file under the SYSTEMPARTITIONIMAGE entry.
		return aUtils.sendPartitionImage(aChannel, config, aProtocol, (TessFile) config.getAttribute(TessFile.class,
		        "cAPP_SW"), "SYSTEMPARTITIONIMAGE");
	}

	/**
	 * Update Boot into the phone
	 * 
	 * @param config
	 *        - execution config
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public String updateBoot(final ExecutingServiceConfig config) throws IOException, SAXException,
	        ParserConfigurationException
	{
		/* Cached version response with the first hex digit of IDCODE_1 and IDCODE_2 set to 0 */
		String bootDelivery = new String(aProtocol.getCachedVersionResponseBytes(aChannel))
		        .replaceFirst("IDCODE_1=\"[0-9A-Fa-f]{1}", "IDCODE_1=\"0")
		        .replaceFirst("IDCODE_2=\"[0-9A-Fa-f]{1}", "IDCODE_2=\"0");

		// The rewritten version response goes along with the boot value read at identification.
		return aUtils.updateBootDelivery(aChannel, config, aProtocol, (TessFile) config.getAttribute(TessFile.class,
		        "cAPP_SW"), "BOOT", bootDelivery, aIdentificationResult.getBoot(), true);
	}

	/**
	 * Send Appsw into the phone
	 * 
	 * @param config
	 *        - execution config
	 * @throws IOException
	 */
	public void sendAppSw(final ExecutingServiceConfig config, final ArrayList<String> tagFlatStrings)
	        throws IOException
	{
		// The list is copied into an array, so any later changes to it do not affect what is sent.
		aUtils.sendZipFile(aChannel, config, aProtocol, (TessFile) config.getAttribute(TessFile.class,
		        "cAPP_SW"), tagFlatStrings.toArray(new String[tagFlatStrings.size()]));
	}

	/**
	 * Send FSP into the phone
	 * 
	 * @param config
	 *        - execution config
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws TamperSimlockException
	 */
	public boolean sendFSP(final ExecutingServiceConfig config, final ArrayList<String> tagFlatStrings,
	        boolean privilegedDevice) throws IOException, SAXException, ParserConfigurationException,
	        TamperSimlockException
	{
		// When privilegedDevice is false, only the given tags are sent and the result is always
		// false.
		boolean activationRequired = false;
		if (privilegedDevice)
		{
			activationRequired = aUtils.isActivationRequired(
			        (TessFile) config.getAttribute(TessFile.class, "cFSP"),
			        aIdentificationResult.getIdentifier("SIMLockReusable").equalsIgnoreCase(
			                "true"));
			// No activation needed means the SIMLOCK tags are added to the caller's list, which is
			// changed in place.
			if (!activationRequired) //Send simlock data
			{
				tagFlatStrings.addAll(aUtils.getTagValues(config,
				        (TessFile) config.getAttribute(TessFile.class, "cFSP"),
				        new String[] { "SIMLOCK" }));
			}
			else //Send tamper data
			{
				// When activation is required, tamper data is written and no SIMLOCK tags are
				// added.
				aUtils.tamperSimlockData(aChannel, aProtocol);
			}
		}

		aUtils.sendZipFile(aChannel, config, aProtocol, (TessFile) config.getAttribute(TessFile.class, "cFSP"),
		        tagFlatStrings.toArray(new String[tagFlatStrings.size()]));

		// True only when the device is privileged and activation is required.
		return privilegedDevice && activationRequired;
	}

	/**
	 * Send MSCDF into the phone
	 * 
	 * @param config
	 *        - execution config
	 * @throws IOException
	 */
	public void sendMSCDF(final ExecutingServiceConfig config) throws IOException
	{
		// Passes null instead of a tag array.
		aUtils.sendZipFile(aChannel, config, aProtocol,
		        (TessFile) config.getAttribute(TessFile.class, "cMS_CDF"), null);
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
			TessFile eLable = (TessFile) config.getAttribute(TessFile.class, "cE_LABEL");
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
		aUtils.sendTaFile(aChannel, config, aProtocol, (TessFile) config.getAttribute(TessFile.class, "cTA"));
	}

	/**
	 * This is called after all other executeSteps have finished
	 * 
	 * @throws IOException
	 */
	public void finalize(final ExecutingServiceConfig config, final boolean removeStartupReason) throws IOException
	{
		log("Finalizing service...");
		// The TA is opened with argument 2 and stays open for the startup reason, timestamp and
		// flag writes, then is closed before statistics.
		aUtils.openTa(aChannel, aProtocol, 2);
		if (removeStartupReason)
		{
			/** Make sure that device does not have a startup reason */
			aUtils.resetStartupReason(aChannel, aProtocol);
		}
		// The timestamp is written before the in-progress flag is cleared.
		aUtils.setFlashTimestamp(aChannel, aProtocol);
		aUtils.setFlashInProgress(aChannel, aProtocol, false);
		aUtils.closeTa(aChannel, aProtocol);

		/* Store statistics after writing has finished */
		aUtils.storeStatisticsAfter(aContext, (TessFile) config.getAttribute(TessFile.class, "cAPP_SW"),
				(TessFile) config.getAttribute(TessFile.class, "cFSP"));

		// The protocol is shut down last, after the TA is closed and statistics are stored.
		shutdown();
		log("...successfully finalized.");
	}

	S1ServiceLogicUtils getUtils()
	{
		return aUtils;
	}

	GenericChannel getChannel()
	{
		return aChannel;
	}

	IdentificationResult getIdentifiers()
	{
		return aIdentificationResult;
	}

	S1Protocol getProtocol()
	{
		return aProtocol;
	}

	/**
	 * Writes a log string into the output stream of the object context
	 * 
	 * @param logstring
	 *        - the string to be logged
	 */
	void log(final String logstring)
	{
		// Throws if called before initialize, because aContext is still null.
		aContext.log(logstring);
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

	/**
	 * Retrieves the protocol service
	 * 
	 * @return {@link S1Protocol}
	 */
	private S1Protocol initProtocol()
	{
		// The bundle comes from the runtime class, so a subclass's bundle is used.
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		BundleContext bundleContext = bundle.getBundleContext();
		return new ProtocolServiceUtility(bundleContext).getProtocolService("PROTOCOL_S1", S1Protocol.class);
	}
}

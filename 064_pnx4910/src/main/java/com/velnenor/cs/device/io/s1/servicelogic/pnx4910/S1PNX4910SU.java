package com.velnenor.cs.device.io.s1.servicelogic.pnx4910;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * The Class S1PNX4910SU.
 *
 * Software update service logic for PNX4910:
 * (Send Loader) -> (Update boot if needed) -> (Send LANG, APP_SW files) ->
 * (Store statistics) -> (Shutdown)
 */
class S1PNX4910SU extends S1PNX4910ServiceLogic {

	private static final LoggerInterface aLogger = LoggingHandler.createLogger();

	/**
	 * Constructor for S1PNX4910SU
	 * 
	 * @param aFieldCopyProtocol
	 *            the protocol
	 * @param aServiceLogicUtils
	 *            the service logic utilities
	 */
	S1PNX4910SU(S1Protocol aFieldCopyProtocol, S1ServiceLogicUtils aServiceLogicUtils) {
		super(aFieldCopyProtocol, aServiceLogicUtils);
	}

	/**
	 * Instantiates a new s1 pnx4910 su.
	 */
	S1PNX4910SU() {
	}

	/** The Constant BOOT. Products. */
	private static final String BOOT = "cS1BOOT";
	/** The Constant LOADER. Products. */
	private static final String LOADER = "cLOADER";
	/** The Constant APP_SW. */
	private static final String APP_SW = "cAPP_SW";
	/** The Constant CDF. */
	private static final String CDF = "cCDF";
	/** The Constant LANG. */
	private static final String LANG = "cLANG";

	@Override
	public ServiceResult execute(final ExecutingContext aContext, ExecutingServiceConfig config) {
		ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

		GenericChannel channel = aContext.getChannel();
		IdentificationResult identficationResult = aContext.getIdentficationResult();
		try {

			// The loader goes first; the flag is true only for BROWN devices.
			aServiceLogicUtils.sendLoader(channel, config, aProtocol,
					config.getAttribute(TessFile.class, LOADER));
			aServiceLogicUtils.configureLoader(channel, config, aProtocol,
					identficationResult.getColor() == Color.BROWN);

			// Update boot if needed
			aServiceLogicUtils.updateBootIfNeeded(channel, config, aProtocol,
					config.getAttribute(TessFile.class, BOOT),
					null, aContext.getIdentficationResult().getIdentifier("BootSWVer"));
			// Sends only LANG and APP_SW; CLEAN_FS and CDF are not sent in a software update.
			sendFileSet(channel, config, aProtocol);
			
			// CDF is passed for statistics even though this service never sends a CDF file.
			aServiceLogicUtils.storeTrackingAfter(aContext,
					config.getAttribute(TessFile.class, APP_SW),
					config.getAttribute(TessFile.class, CDF));

			aProtocol.shutdown(channel);
			// Set only after shutdown returns, so a shutdown failure is reported as
			// SERVICE_FAILED.
			result = new ServiceResult(ServiceResultType.SUCCESSFUL);

		}
		catch (Exception e) {
			result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
		}

		return result;
	}

	/**
	 * Send file set: LANG sin file and APP_SW zip file.
	 * 
	 * @param aChannel
	 *            the channel
	 * @param config
	 *            the data from config
	 * @param aProtocol
	 *            the protocol
	 * @throws IOException
	 *             when sending a file fails
	 */
	private void sendFileSet(GenericChannel aChannel, final ExecutingServiceConfig config, S1Protocol aProtocol)
	        throws IOException {
		aLogger.debug("Sending files.");
		// LANG is sent before the APP_SW zip; an IOException skips the zip.
		aServiceLogicUtils.sendSinFile(aChannel,
				config,
				aProtocol,
				config.getAttribute(TessFile.class, LANG));
		aServiceLogicUtils.sendZipFile(aChannel,
				config,
				aProtocol, config.getAttribute(TessFile.class, APP_SW),
				null);

	}
}

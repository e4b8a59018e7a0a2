/*
 * Drives a flashing service session for S1 devices over a channel, delegating each device
 * operation to a shared utilities object together with the S1 protocol. The initialize method must
 * run first: it stores the context, channel, identification result and config that every later
 * call reads, then sends and configures the loader. The send and update methods each pull a named
 * service file from the supplied config, and finalize writes closing flags in a TA session before
 * shutting the protocol down.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x10;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * Base service logic for S1 devices on the MSM8x10 platform.
 *
 * Main functions are: sendAppSw, sendFSP, sendPartitionImage, updateBoot,
 * sendMSCDF, sendELabel and sendTA
 *
 * Required services are: S1Protocol, S1ServiceLogicUtils
 *
 */
abstract class S1MSM8x10ServiceLogic implements GenericServiceLogic {

	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	/**
	 * Set once in a constructor, either passed in or looked up through OSGi.
	 */
	private final S1Protocol aProtocol;
	private final S1ServiceLogicUtils aUtils;

	/**
	 * These four stay null until initialize runs, so any other method called earlier will fail on
	 * them.
	 */
	private ExecutingContext aContext;
	private GenericChannel aChannel;
	private IdentificationResult aIdentificationResult;

	private ExecutingServiceConfig aConfig;

	/**
	 * Lets callers supply the protocol and utilities directly instead of resolving them at
	 * runtime.
	 */
	S1MSM8x10ServiceLogic(final S1Protocol pProtocol, final S1ServiceLogicUtils pUtils) {
		aProtocol = pProtocol;
		aUtils = pUtils;
	}

	/**
	 * Resolves the protocol from the OSGi service registry and the utilities from the factory.
	 */
	S1MSM8x10ServiceLogic() {
		aProtocol = initProtocol();
		aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
	}

	@Override
	public void initialize(ExecutingContext pContext,
			ExecutingServiceConfig pServiceConfig) throws IOException {
		aContext = pContext;
		aConfig = pServiceConfig;

		log("Preparing service...");

		aChannel = aContext.getChannel();
		aIdentificationResult = aContext.getIdentficationResult();

		// The loader has to be sent before it can be configured, and the USB buffer size is set
		// only after that.
		aUtils.sendLoader(aChannel,
				pServiceConfig,
				aProtocol,
				pServiceConfig.getAttribute(ServiceFile.class,
						"cLOADER"));

		aUtils.configureLoader(aChannel,
				pServiceConfig,
				aProtocol,
				aIdentificationResult.getColor() == Color.BROWN);
		aUtils.useMaxUSBBufferSize(aChannel);

		log("...service successfully prepared.");
	}

	@Override
	public void separateHeaderAndPayload(boolean pSeparate) {
		aProtocol.setSeparateHeaderAndPayload(pSeparate);
	}

	@Override
	public void setFlashInProgress(boolean pFlashInProgress) throws IOException {
		aUtils.setFlashInProgress(aChannel, aProtocol, pFlashInProgress);
	}

	@Override
	public String sendPartitionImage(final ExecutingServiceConfig pConfig) throws IOException,
			SAXException, ParserConfigurationException {
		String emptyVersion = null;
		// A ServiceRuntimeException is logged and turned into an empty string instead of being
		// thrown. Other exceptions still reach the caller.
		try {
			emptyVersion = aUtils.sendPartitionImage(aChannel, pConfig, aProtocol, pConfig
					.getAttribute(ServiceFile.class, "cAPP_SW"),
					"SYSTEMPARTITIONIMAGE");
		} catch (ServiceRuntimeException e) {
			aLogger.error("Exception when sending partition image", e);
			emptyVersion = "";
		}

		return emptyVersion;
	}

	@Override
	public String updateBoot(final ExecutingServiceConfig pConfig) throws IOException,
			SAXException, ParserConfigurationException {

		// The cached version response is decoded as ASCII so that its IDCODE_1 value can be edited
		// as text.
		String phoneId = new String(aProtocol.getCachedVersionResponseBytes(
				aChannel), "US-ASCII");
		// Force the first hex digit of IDCODE_1 to 0
		phoneId = phoneId.replaceFirst("IDCODE_1=\"[0-9A-Fa-f]{1}", "IDCODE_1=\"0");

		return aUtils.updateBootDelivery(aChannel, pConfig, aProtocol, pConfig
				.getAttribute(ServiceFile.class, "cAPP_SW"),
				"BOOT",
				phoneId,
				aIdentificationResult.getBoot(),
				true);
	}

	@Override
	public void sendAppSw(final ExecutingServiceConfig pConfig, final List<String> pPaths) throws IOException {
		aUtils.sendZipFile(aChannel, pConfig, aProtocol, pConfig.getAttribute(ServiceFile.class,
				"cAPP_SW"),
				pPaths.toArray(new String[pPaths.size()]));
	}

	@Override
	public boolean sendFSP(final ExecutingServiceConfig pConfig, final List<String> pPaths,
			final boolean pRetrievalDone) throws IOException, SAXException, ParserConfigurationException,
			TamperSimlockException {
		boolean wasChanged = false;

		// If retrieval is not done, the FSP is sent with the caller's paths unchanged and false is
		// returned.
		if (pRetrievalDone) {
			wasChanged = aUtils.isActivationRequired(
					pConfig.getAttribute(ServiceFile.class,	"cFSP"),
					aIdentificationResult.getIdentifier("SIMLockReusable").equalsIgnoreCase("true"),
					pConfig);

			if (wasChanged == false) {
				// The SIMLOCK tag values are appended to the caller's list, so that list is
				// changed in place.
				pPaths.addAll(aUtils.getTagValues(pConfig, pConfig.getAttribute(ServiceFile.class,
						"cFSP"),
						new String[] {"SIMLOCK"}));
			} else {
				// This branch runs when activation is required, and true is then returned to the
				// caller.
				aUtils.tamperSimlockData(aChannel, aProtocol);
			}
		}

		aUtils.sendZipFile(aChannel,
				pConfig,
				aProtocol,
				pConfig.getAttribute(ServiceFile.class,	"cFSP"),
				pPaths.toArray(new String[pPaths.size()]));

		return wasChanged;
	}

	@Override
	public void sendMSCDF(final ExecutingServiceConfig pConfig) throws IOException {
		 aUtils.sendZipFile(aChannel, pConfig, aProtocol, pConfig
				 .getAttribute(ServiceFile.class, "cMS_CDF"),
				 null);
	}

	@Override
	public void sendELabel(final ExecutingServiceConfig pConfig) throws IOException {
		// The e-label is sent only to devices identified as RED. For any other color the call does
		// nothing.
		if (aIdentificationResult.getColor() == Color.RED) {
			aUtils.sendZipFile(aChannel, pConfig, aProtocol, pConfig
					 .getAttribute(ServiceFile.class, "cE_LABEL"),
					 null);
		}
	}

	@Override
	public void sendTA(final ExecutingServiceConfig pConfig) throws IOException {
		aUtils.sendTaFile(aChannel, pConfig, aProtocol, pConfig
				.getAttribute(ServiceFile.class, "cTA"));
	}

	@Override
	public void finalize(ExecutingServiceConfig pConfig,
			boolean pIsReadModifiedWriteBackPhone) throws IOException {
		log("Finalizing service...");

		// The writes that follow happen inside this TA session, which is closed before the
		// protocol shuts down.
		aUtils.openTa(aChannel, aProtocol,
				2);
		// The startup reason is reset only for read-modify-write-back runs.
		if (pIsReadModifiedWriteBackPhone) {
			aUtils.resetStartupReason(aChannel, aProtocol);
		}
		aUtils.setFlashTimestamp(aChannel, aProtocol);
		aUtils.setFlashInProgress(aChannel, aProtocol, false);
		aUtils.closeTa(aChannel, aProtocol);

		// Shutdown comes after the TA session is closed, because it ends the protocol on this
		// channel.
		shutdown();

		log("...successfully finalized.");
	}

	S1ServiceLogicUtils getUtils() {
		return aUtils;
	}

	GenericChannel getChannel() {
		return aChannel;
	}

	IdentificationResult getIdentifiers() {
		return aIdentificationResult;
	}

	S1Protocol getProtocol() {
		return aProtocol;
	}

	void log(final String pText) {
		aContext.log(pText);
	}

	void shutdown() throws IOException {
		aProtocol.shutdown(aChannel);
	}

	private S1Protocol initProtocol() {
		// Looks up the bundle of the concrete subclass, so the class must have been loaded by an
		// OSGi bundle.
		Bundle bundle = FrameworkUtil.getBundle(this.getClass());
		BundleContext context = bundle.getBundleContext();
		ProtocolServiceUtility utility = new ProtocolServiceUtility(context);
		S1Protocol service = utility.getProtocolService("PROTOCOL_S1", S1Protocol.class);
		return service;
	}

	/**
	 * Store the tracking record for the sent application software and FSP.
	 */
	@Override public void storeTracking() {
		// Reads the config stored by initialize, not the configs passed to the separate send
		// calls.
		aUtils.storeTrackingAfter(aContext,	aConfig.getAttribute(ServiceFile.class,
				"cAPP_SW"), aConfig.getAttribute(ServiceFile.class,
					"cFSP"));
	}
}

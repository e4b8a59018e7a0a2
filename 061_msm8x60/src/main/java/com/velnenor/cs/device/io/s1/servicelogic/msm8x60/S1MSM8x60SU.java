/*
 * Flashes an MSM8x60 device over the S1 protocol. execute sends and configures a loader, then
 * marks a flash as in progress. It sends the system partition image, updates boot if needed, and
 * sends selected entries of the application software and FSP files. It then writes finalizing
 * values and shuts the protocol down. Every step shares one channel, config and protocol, and any
 * exception becomes a ServiceResult instead of propagating. execute stores its context and config
 * in fields that storeTracking reads, so storeTracking depends on a prior execute call.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x60;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.util.ArrayList;

/**
 * S1 MSM8x60 SU service logic.
 */
class S1MSM8x60SU extends S1MSM8x60ServiceLogic {

    /**
     * Keys looked up with getAttribute(ServiceFile.class, ...) to get each file that execute sends
     * or tracks.
     */
    private static final String LOADER = "cLOADER";
    private static final String S1BOOT = "cS1_BOOT";
    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";

    /**
     * Key of a Boolean config attribute; the inherited separateHeaderAndPayload turns separation
     * off when the attribute is absent.
     */
    private static final String SEPARATE_HEADER_AND_PAYLOAD_FLAG = "cSEPARATE_HEADER_AND_PAYLOAD";
    /**
     * Tag names handed to sendPartitionImage and getTagValues to pick which entries of a service
     * file are sent.
     */
    static final String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";
    static final String NOERASE_TAG = "NOERASE";
    static final String SIMLOCK_TAG = "SIMLOCK";

    /**
     * Written by execute and read by storeTracking; both stay null until execute has run.
     */
    private ExecutingServiceConfig aConfig;
    private ExecutingContext aContext;

    /**
     * @param aProtocol
     *            s1 protocol object
     * @param aUtils
     *            service utility object
     */
    S1MSM8x60SU(final S1Protocol aProtocol, final S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    /** default constructor. */
    S1MSM8x60SU() {
        super();
    }

    /**
     * Execute service logic.
     *
     * @param aContext
     *            execution context
     * @param aConfig
     *            execution configuration
     * @return result of execution
     */
    @Override
    public ServiceResult execute(final ExecutingContext aContext, final ExecutingServiceConfig aConfig) {
        this.aContext = aContext;
        this.aConfig = aConfig;
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel channel = aContext.getChannel();
        IdentificationResult identficationResult =  aContext.getIdentficationResult();
        try {

            aContext.log("Preparing service...");

            aUtils.sendLoader(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, LOADER));

            // The flag passed to configureLoader is true only when the identified color is BROWN.
            aUtils.configureLoader(channel, aConfig, aProtocol, identficationResult.getColor() == Color.BROWN);

            // Set before any data is written and cleared only near the end of the success path, so
            // an exception in between skips the call that clears it.
            aUtils.setFlashInProgress(channel, aProtocol, true);
            aContext.log("...service successfully prepared.");
            aContext.log("Sending data to the device...");

            // The returned name becomes the first entry of the application software list sent
            // below.
            String partitionImageName =
                aUtils.sendPartitionImage(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, APPSW),
                    SYSTEMPARTITIONIMAGE_TAG);

            // Passes both boot files together with the device's reported BootSWVer identifier.
            aUtils.updateBootIfNeeded(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, S1BOOT),
                aConfig.getAttribute(ServiceFile.class, S1BOOTCONFIG), aContext.getIdentficationResult()
                    .getIdentifier("BootSWVer"));

            // Sets the protocol's separation mode before the zip files below are sent; a missing
            // attribute means false.
            separateHeaderAndPayload(aConfig, SEPARATE_HEADER_AND_PAYLOAD_FLAG);

            // Example: with partition image name P and NOERASE tag values A and B, the entries
            // sent are P, A, B.
            ArrayList<String> appSwNames = new ArrayList<String>();
            appSwNames.add(partitionImageName);
            appSwNames.addAll(aUtils.getTagValues(aConfig, aConfig.getAttribute(ServiceFile.class, APPSW),
                new String[] {NOERASE_TAG }));

            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, APPSW),
                appSwNames.toArray(new String[appSwNames.size()]));

            // For the FSP file, the values of both the NOERASE and SIMLOCK tags are collected.
            ArrayList<String> fspNames = new ArrayList<String>();
            fspNames.addAll(aUtils.getTagValues(aConfig, aConfig.getAttribute(ServiceFile.class, FSP),
                new String[] {NOERASE_TAG, SIMLOCK_TAG }));
            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, FSP),
                fspNames.toArray(new String[fspNames.size()]));

            aContext.log("...data sent successfully.");

            aContext.log("Finalizing service...");
            // The finalizing writes sit between openTa and closeTa, and the in-progress flag is
            // cleared only after the startup reason and timestamp are written.
            aUtils.openTa(channel, aProtocol, 2);
            aUtils.resetStartupReason(channel, aProtocol);
            aUtils.setFlashTimestamp(channel, aProtocol);
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aUtils.closeTa(channel, aProtocol);
            aProtocol.shutdown(channel);

            // Reached only if every earlier step returned without throwing.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            aContext.log("...successfully finalized.");
        } catch (ChannelException e) {
            // Each named exception maps to its own result type carrying the cause; any other
            // Exception becomes SERVICE_FAILED.
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (RemoteErrorException e) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }

    @Override
    public void storeTracking() {
        // Records tracking for the APPSW and FSP files using the context and config saved by the
        // last execute call.
        aUtils.storeTrackingAfter(aContext, aConfig.getAttribute(ServiceFile.class, APPSW),
            aConfig.getAttribute(ServiceFile.class, FSP));
    }
}

/*
 * Runs one service on a device over the context's channel. It works in a fixed sequence: load and
 * configure the loader, mark flashing in progress, write the system partition image and any boot
 * update, send the app-software and FSP zip files with callback lists, then finalize between
 * openTa and closeTa and shut the protocol down. Device work goes through the aUtils and aProtocol
 * held by the base class. Every Exception becomes a ServiceResult type, so execute returns instead
 * of throwing. storeTracking reads the context and config that execute keeps, so execute must run
 * first.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8960;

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
import java.util.List;

class S1MSM8960SU extends S1MSM8960ServiceLogic {

    /**
     * Attribute keys for the ServiceFile entries in the config; APPSW and FSP are read both in
     * execute and in storeTracking.
     */
    private static final String LOADER = "cLOADER";
    private static final String S1BOOT = "cS1_BOOT";
    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";

    /**
     * Tag names handed to the utils: SYSTEMPARTITIONIMAGE goes to sendPartitionImage, while
     * NOERASE and SIMLOCK select the callback values read from the service files.
     */
    static final String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";
    static final String NOERASE_TAG = "NOERASE";
    static final String SIMLOCK_TAG = "SIMLOCK";

    // Kept from the last execute call for storeTracking
    private ExecutingServiceConfig aConfig;
    private ExecutingContext aContext;

    /**
     * Creates the service logic with a given protocol and utils.
     *
     * @param aProtocol The protocol that will be exposed to
     *                  the service logic.
     * @param utils utils object used by the service logic
     */
    S1MSM8960SU (S1Protocol aProtocol, S1ServiceLogicUtils utils) {
        super (aProtocol, utils);
    }

    /**
     * Creates the service logic, looking up protocol and utils.
     */
    S1MSM8960SU() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config){
        ServiceResult result = new ServiceResult (ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = context.getChannel();
        IdentificationResult identificationResult = context.getIdentficationResult();

        //storing reference of context and config
        aContext = context;
        // Set before the try block, so even a failed run replaces what storeTracking later reads.
        aConfig = config;

        try {
            // Prepare Service
            context.log("Preparing service...");

            aUtils.sendLoader(channel, config, aProtocol, config.getAttribute(ServiceFile.class, LOADER));
            // True only when the identified color is exactly Color.BROWN; configureLoader receives
            // this flag.
            boolean isNew = identificationResult.getColor() == Color.BROWN;
            aUtils.configureLoader(channel, config, aProtocol, isNew);
            // Cleared again only near the end of the success path, so an exception in between
            // leaves it as set here.
            aUtils.setFlashInProgress(channel, aProtocol, true);

            context.log("...service successfully prepared.");

            // Send Data
            context.log("Sending data to the device...");

            // The returned string becomes the first callback sent with the app-software zip below.
            String partitionCB = aUtils.sendPartitionImage(channel, config, aProtocol, config.getAttribute(
                    ServiceFile.class, APPSW), SYSTEMPARTITIONIMAGE_TAG);
            // Receives both boot files and the device's BootSWVer identifier; whether anything is
            // written is decided inside the utils.
            aUtils.updateBootIfNeeded(channel,
                    config,
                    aProtocol,
                    config.getAttribute(ServiceFile.class, S1BOOT),
                    config.getAttribute(ServiceFile.class, S1BOOTCONFIG),
                    context.getIdentficationResult().getIdentifier(
                            "BootSWVer"));

            List<String> callbacks = new ArrayList<String>();
            callbacks.add(partitionCB);
            // The partition callback comes first, then the NOERASE values; for example, two tag
            // values give a three-entry array.
            callbacks.addAll(aUtils.getTagValues(config, config.getAttribute(ServiceFile.class, APPSW), NOERASE_TAG));

            aUtils.sendZipFile(channel, config, aProtocol,
                    config.getAttribute(
                            ServiceFile.class, APPSW),
                    callbacks.toArray(new String[callbacks.size()]));

            List<String> fspCallbackList = new ArrayList<String>();
            // Holds only tag values (NOERASE and SIMLOCK) from the FSP file, with no partition
            // callback.
            fspCallbackList.addAll(aUtils.getTagValues(config, config.getAttribute(ServiceFile.class, FSP),
                    NOERASE_TAG, SIMLOCK_TAG));
            aUtils.sendZipFile(channel, config, aProtocol,
                    config.getAttribute(
                            ServiceFile.class, FSP),
                   fspCallbackList.toArray(new String[fspCallbackList.size()]));

            context.log("...data sent successfully.");

            // Finalize Service

            context.log("Finalizing service...");
            // The startup reason, timestamp and cleared flag are all written between openTa and
            // closeTa, and shutdown comes last.
            aUtils.openTa(channel, aProtocol, 2);
            aUtils.resetStartupReason(channel, aProtocol);
            aUtils.setFlashTimestamp(channel, aProtocol);
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aUtils.closeTa(channel, aProtocol);
            aProtocol.shutdown(channel);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            context.log("...successfully finalized.");


        } catch (ChannelException e) {
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (RemoteErrorException e) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) { //lint:ignore
            // Catches any other Exception; Errors are not caught and still propagate.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }

    /**
     * Overrides the empty base version by passing the app-software and FSP files of the latest
     * execute run.
     */
    public void storeTracking() {
        aUtils.storeTrackingAfter(aContext, aConfig.getAttribute(ServiceFile.class, APPSW), aConfig.getAttribute(ServiceFile.class, FSP));
    }

}

/*
 * Runs one service on a device over the context's channel and reports the outcome as a
 * ServiceResult. It loads and configures the loader, sets flashing in progress, writes the system
 * partition image and any boot update, and sends the app-software zip with only the
 * partition-image callback. The FSP zip follows, with only its SIMLOCK tag values as callbacks. It
 * finishes inside openTa and closeTa and then shuts the protocol down. Each Exception type maps to
 * its own result type. storeTracking depends on the context and config stored by execute.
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

class S1MSM8960SUCR extends S1MSM8960ServiceLogic {

    /**
     * Keys for looking up each ServiceFile in the config; APPSW and FSP are also used by
     * storeTracking.
     */
    private static final String LOADER = "cLOADER";
    private static final String S1BOOT = "cS1_BOOT";
    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";

    /**
     * Tag names passed to the utils; this class uses no NOERASE tag for either zip.
     */
    static final String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";
    static final String SIMLOCK_TAG = "SIMLOCK";

    // Kept from the last execute call for storeTracking
    private ExecutingContext aContext;
    private ExecutingServiceConfig aConfig;

    /**
     * Creates the service logic with a given protocol and utils.
     *
     * @param aProtocol The protocol that will be exposed to
     *                  the service logic.
     * @param utils utils object used by the service logic
     */
    S1MSM8960SUCR (S1Protocol aProtocol, S1ServiceLogicUtils utils) {
        super (aProtocol, utils);
    }

    /**
     * Creates the service logic, looking up protocol and utils.
     */
    S1MSM8960SUCR() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config){
        ServiceResult result = new ServiceResult (ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = context.getChannel();
        IdentificationResult identificationResult = context.getIdentficationResult();

        //storing reference for context and config
        aContext = context;
        // Assigned before the try block, so every execute call, failed or not, decides what
        // storeTracking sees.
        aConfig = config;

        try {
            // Prepare Service
            context.log("Preparing service...");

            aUtils.sendLoader(channel, config, aProtocol, config.getAttribute(ServiceFile.class, LOADER));
            // Only an identification color of exactly Color.BROWN makes this true before it is
            // handed to configureLoader.
            boolean isNew = identificationResult.getColor() == Color.BROWN;
            aUtils.configureLoader(channel, config, aProtocol, isNew);
            // Stays set if any later step throws, because it is reset only on the success path.
            aUtils.setFlashInProgress(channel, aProtocol, true);

            context.log("...service successfully prepared.");

            // Send Data
            context.log("Sending data to the device...");

            // Its return value is the single callback later sent with the app-software zip.
            String partitionCB = aUtils.sendPartitionImage(channel, config, aProtocol,
                    config.getAttribute(ServiceFile.class, APPSW), SYSTEMPARTITIONIMAGE_TAG);
            // Boot file, boot config and the BootSWVer identifier go to the utils, which decide
            // whether an update happens.
            aUtils.updateBootIfNeeded(channel,
                    config,
                    aProtocol,
                    config.getAttribute(ServiceFile.class, S1BOOT),
                    config.getAttribute(ServiceFile.class, S1BOOTCONFIG),
                    context.getIdentficationResult().getIdentifier(
                            "BootSWVer"));

            List<String> callbacks = new ArrayList<String>();
            // This list holds exactly one entry, the partition callback, since no tag values are
            // added for the app-software file.
            callbacks.add(partitionCB);
            aUtils.sendZipFile(channel, config, aProtocol,
                    config.getAttribute(ServiceFile.class, APPSW),
                    callbacks.toArray(new String[callbacks.size()]));

            List<String> fspCallbackList = new ArrayList<String>();
            // The FSP callbacks come only from the SIMLOCK tag of the FSP file.
            fspCallbackList.addAll(aUtils.getTagValues(config, config.getAttribute(ServiceFile.class, FSP),
                    SIMLOCK_TAG));
            aUtils.sendZipFile(channel, config, aProtocol,
                    config.getAttribute(ServiceFile.class, FSP),
                   fspCallbackList.toArray(new String[fspCallbackList.size()]));

            context.log("...data sent successfully.");

            // Finalize Service

            context.log("Finalizing service...");
            // Every finalization write happens between openTa and closeTa, and the protocol
            // shutdown follows them.
            aUtils.openTa(channel, aProtocol, 2);
            aUtils.resetStartupReason(channel, aProtocol);
            aUtils.setFlashTimestamp(channel, aProtocol);
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aUtils.closeTa(channel, aProtocol);
            aProtocol.shutdown(channel);
            // Reached only if all steps, including shutdown, return without exception.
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
            // Catch-all for any Exception not matched above, so execute returns a result instead
            // of throwing.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }

    /**
     * Replaces the empty base storeTracking; execute must have been called first, because the
     * stored config supplies the app-software and FSP files.
     */
    public void storeTracking() {
        aUtils.storeTrackingAfter(aContext, aConfig.getAttribute(ServiceFile.class, APPSW), aConfig.getAttribute(ServiceFile.class, FSP));
    }

}

/*
 * Customizes a device. It sends the loader, marks flashing in progress and sends crash logs, then
 * writes the system partition image from APP_SW and updates boot only if needed. Next it sends the
 * rest of APP_SW, the FSP zip and the MS_CDF zip, and finishes with writes between openTa and
 * closeTa and a shutdown. Whether activation is required decides two things: the FSP zip either
 * carries SIMLOCK tag values or the simlock is tampered and no tags are sent, and the flag goes to
 * getCustomizeResult. execute stores its context and config in fields, and storeTracking reads
 * them afterwards.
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

/**
 * The Cust Service.
 * This is following a Templated design pattern.
 *
 */
class S1MSM8960Cust extends S1MSM8960ServiceLogic {

    private static final String LOADER = "cLOADER";
    private static final String S1BOOT = "cS1_BOOT";
    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";
    private static final String MSCDF = "cMS_CDF";

    /**
     * Package-visible tag names for the system partition image in APP_SW and the simlock entries
     * in FSP.
     */
    static final String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";

    static final String SIMLOCK_TAG = "SIMLOCK";

    /**
     * Set on each execute call and read by storeTracking. Before the first execute they are null,
     * so storeTracking would throw a NullPointerException.
     */
    private ExecutingContext aContext;
    private ExecutingServiceConfig aConfig;

    S1MSM8960Cust(final S1Protocol protocol, final S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Used by the Service Logic Factory to create the service.
     */
    S1MSM8960Cust(){}

    @Override
    public ServiceResult execute(final ExecutingContext aContext,
            final ExecutingServiceConfig aConfig) {

        // The parameters share the field names, so this is needed to store them.
        this.aContext = aContext;
        this.aConfig = aConfig;
        ServiceResult serviceresult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = aContext.getChannel();
        IdentificationResult identificationResult = aContext.getIdentficationResult();
        // Read before the try. If the identifier is null, the equalsIgnoreCase call below throws
        // inside the try and the result is SERVICE_FAILED.
        String simLockReusable = aContext.getIdentficationResult().getIdentifier(
                "SIMLockReusable");

        try {

            aContext.log("Preparing service...");

            aUtils.sendLoader(channel, aConfig, aProtocol,
                    aConfig.getAttribute(ServiceFile.class, LOADER));

            aUtils.configureLoader(channel, aConfig, aProtocol,
                    identificationResult.getColor() == Color.BROWN);
            aUtils.setFlashInProgress(channel, aProtocol, true);

            // Runs after the loader is configured and before any image is written to the device.
            sendCrashLogs(aContext);
            aContext.log("...service successfully prepared.");

            aContext.log("Sending data to the device...");

            // The string returned here becomes the only tag given for the later APP_SW zip send.
            String partitionImage = aUtils.sendPartitionImage(channel, aConfig, aProtocol,
                    aConfig.getAttribute(ServiceFile.class, APPSW), SYSTEMPARTITIONIMAGE_TAG);

            // Placed after the partition image and before the remaining APP_SW content; the
            // current BootSWVer is passed so that updateBootIfNeeded can decide whether to update.
            aUtils.updateBootIfNeeded(channel, aConfig, aProtocol,
                    aConfig.getAttribute(ServiceFile.class, S1BOOT),
                    aConfig.getAttribute(ServiceFile.class, S1BOOTCONFIG),
                    aContext.getIdentficationResult().getIdentifier("BootSWVer"));

            ArrayList<String> appSwTags = new ArrayList<String>();
            appSwTags.add(partitionImage);
            aUtils.sendZipFile(channel, aConfig, aProtocol,
                    aConfig.getAttribute(ServiceFile.class, APPSW),
                    appSwTags.toArray(new String[appSwTags.size()]));

            // The identifier counts as reusable for any case of "true", for example "TRUE"; any
            // other value counts as false.
            boolean activationReq = aUtils.isActivationRequired(
                    simLockReusable.equalsIgnoreCase("true"), aConfig);

            // Send the supporting SW files, with the simlock tags unless activation is required
            ArrayList<String> fspTags = new ArrayList<String>();

            // Without activation, the FSP tags are the values found for SIMLOCK in the FSP file.
            // With activation, the simlock data is tampered instead and the FSP send gets an empty
            // tag array.
            if(!activationReq){
                fspTags.addAll(aUtils.getTagValues(aConfig, aConfig.getAttribute(
                        ServiceFile.class, FSP), new String[] {SIMLOCK_TAG}));
            } else {
                // Invalidate the simlock
                aUtils.tamperSimlockData(channel, aProtocol);
            }

            aUtils.sendZipFile(channel, aConfig, aProtocol,
                    aConfig.getAttribute(ServiceFile.class, FSP),
                    fspTags.toArray(new String[fspTags.size()]));

            // MS_CDF is sent with null tags, not an empty array like FSP.
            aUtils.sendZipFile(channel, aConfig, aProtocol,
                    aConfig.getAttribute(ServiceFile.class, MSCDF), null);

            aContext.log("...data sent successfully.");

            aContext.log("Finalizing service...");

            // Resetting the startup reason, setting the flash timestamp and clearing the flash
            // marker all happen between openTa and closeTa, and all are finished before shutdown.
            aUtils.openTa(channel, aProtocol, 2);
            aUtils.resetStartupReason(channel, aProtocol);
            aUtils.setFlashTimestamp(channel, aProtocol);
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aUtils.closeTa(channel, aProtocol);

            aProtocol.shutdown(channel);

            // The outcome comes from getCustomizeResult with the activation flag and false, not a
            // fixed SUCCESSFUL result.
            serviceresult = aUtils.getCustomizeResult(activationReq, false);

            aContext.log("...successfully finalized.");

        } catch (ChannelException e) {

            serviceresult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);

        } catch (RemoteErrorException e) {

            serviceresult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);

        } catch (ProtocolException e) {

            serviceresult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);

        } catch (LocalIoException e) {

            serviceresult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);

        } catch (ProtocolConstructionException e) {

            serviceresult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);

        }

        // General case
        catch (Exception e) {
            serviceresult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return serviceresult;
    }

    @Override
    public void storeTracking() {
        // Uses the context and config from the most recent execute call and passes the APP_SW and
        // FSP files.
        aUtils.storeTrackingAfter(aContext,
                aConfig.getAttribute(ServiceFile.class, APPSW),
                aConfig.getAttribute(ServiceFile.class, FSP));
    }
}

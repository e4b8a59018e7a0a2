/*
 * Runs the fullest service of the set. After sending and configuring the loader and raising the
 * flash-in-progress flag, it sends crash logs and the system partition image, then updates the
 * boot depending on the BootSWVer identifier. It then sends the cAPP_SW, cFSP and cMS_CDF
 * archives. It finalizes by opening TA with argument 2, resetting the startup reason, setting the
 * flash timestamp, clearing the flag and closing TA before shutdown. execute also saves its
 * context and config in fields that storeTracking later reads, so the instance carries state
 * between the two calls.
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

class S1MSM8960Refurbish extends S1MSM8960ServiceLogic {
    private static final String LOADER = "cLOADER";
    private static final String S1BOOT = "cS1_BOOT";
    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";
    private static final String MSCDF = "cMS_CDF";
    static final String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";

    /**
     * Tag whose values, read from the cFSP file by getTagValues, form the tag array for that
     * archive's send.
     */
    static final String SIMLOCK_TAG = "SIMLOCK";

    /**
     * Set only by execute and read by storeTracking; each execute call overwrites them, so one
     * instance holds the state of one run at a time.
     */
    private ExecutingContext aContext;
    private ExecutingServiceConfig aConfig;

    S1MSM8960Refurbish(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    S1MSM8960Refurbish() {}

    /**
     * Any exception stops the remaining steps, including clearing the flag, closing TA and
     * shutdown, and the first matching catch maps it to a result type.
     */
    @Override
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aConfig) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = aContext.getChannel();
        IdentificationResult identficationResult = aContext.getIdentficationResult();
        // Saved before the try block, so storeTracking can still read them when a step below
        // fails.
        this.aContext = aContext;
        this.aConfig = aConfig;

        try {
            aContext.log("Preparing service...");
            aUtils.sendLoader(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, LOADER));
            aUtils.configureLoader(channel, aConfig, aProtocol, identficationResult.getColor() == Color.BROWN);
            aUtils.setFlashInProgress(channel, aProtocol, true);

            // Runs after the flag is raised and before any image or archive is sent.
            sendCrashLogs(aContext);

            aContext.log("...service successfully prepared.");
            aContext.log("Sending data to the device...");

            String partitionName = aUtils.sendPartitionImage(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, APPSW), SYSTEMPARTITIONIMAGE_TAG);

            ServiceFile bootFile = aConfig.getAttribute(ServiceFile.class, S1BOOT);
            ServiceFile bootConfigFile = aConfig.getAttribute(ServiceFile.class, S1BOOTCONFIG);
            // Sits between the partition image send and the cAPP_SW archive send. Both boot
            // attributes are fetched whatever updateBootIfNeeded decides.
            aUtils.updateBootIfNeeded(channel, aConfig, aProtocol, bootFile, bootConfigFile, aContext.getIdentficationResult().getIdentifier("BootSWVer"));

            List<String> tagList = new ArrayList<String>();
            tagList.add(partitionName);

            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, APPSW), tagList.toArray(new String[tagList.size()]));

            List<String> simlockTagList = new ArrayList<String>();
            // The tag list is built from the cFSP file's SIMLOCK values; for example, two values
            // give a two-element array and no values give an empty array.
            simlockTagList.addAll(aUtils.getTagValues(aConfig, aConfig.getAttribute(ServiceFile.class, FSP), SIMLOCK_TAG));
            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, FSP), simlockTagList.toArray(new String[simlockTagList.size()]));

            // cMS_CDF is sent last, with a null tag array.
            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, MSCDF), null);

            aContext.log("...data sent successfully.");
            aContext.log("Finalizing service...");

            // The startup-reason, timestamp and flag updates are made between openTa and closeTa,
            // in this order.
            aUtils.openTa(channel, aProtocol, 2);
            aUtils.resetStartupReason(channel, aProtocol);

            aUtils.setFlashTimestamp(channel, aProtocol);
            aUtils.setFlashInProgress(channel, aProtocol, false);

            aUtils.closeTa(channel, aProtocol);

            aProtocol.shutdown(channel);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            aContext.log("...successfully finalized.");
        } catch (ChannelException ce) {
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, ce);
        } catch (RemoteErrorException rer) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, rer);
        } catch (ProtocolException pe) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, pe);
        } catch (LocalIoException ioe) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, ioe);
        } catch (ProtocolConstructionException pce) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, pce);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }

    /**
     * Must run after execute, since it reads the context and config fields that only execute sets.
     * It passes the cAPP_SW and cFSP files from that run's config.
     */
    @Override
    public void storeTracking() {
        aUtils.storeTrackingAfter(aContext, aConfig.getAttribute(ServiceFile.class, APPSW), aConfig.getAttribute(ServiceFile.class, FSP));
    }

}

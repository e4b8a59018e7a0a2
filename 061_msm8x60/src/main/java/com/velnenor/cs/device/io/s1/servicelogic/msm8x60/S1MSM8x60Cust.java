/*
 * Performs a full customization flash. Within one loader session it writes the system partition
 * image, updates the boot only when needed, and sends the application software, FSP and MS CDF zip
 * files. It then finalizes TA entries and shuts down. Whether SIM-lock activation is required
 * decides how the FSP zip is sent and which customize result is returned. execute stores its
 * context and config in fields so that storeTracking can read the APPSW and FSP files, which means
 * storeTracking must only be called after execute.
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
import java.util.List;

/**
 * Implementation of Customize for MSM8x60.
 *
 */
class S1MSM8x60Cust extends S1MSM8x60ServiceLogic {

    /**
     * Config attribute keys follow; each names a ServiceFile, or for RESET_STARTUP_FLAG a Boolean,
     * read from the executing config.
     */
    private static final String S1BOOT = "cS1_BOOT";

    private static final String LOADER = "cLOADER";

    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";

    private static final String APPSW = "cAPP_SW";

    private static final String FSP = "cFSP";

    private static final String MSCDF = "cMS_CDF";

    private static final String SEPARATE_HEADER_AND_PAYLOAD_FLAG = "cSEPARATE_HEADER_AND_PAYLOAD";

    private static final String RESET_STARTUP_FLAG = "cRESET_STARTUP_FLAG";

    /**
     * Package-visible tag passed to sendPartitionImage to select the system partition image inside
     * the APPSW file.
     */
    static final String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";

    /**
     * Package-visible tag looked up in the FSP file when no activation is required.
     */
    static final String SIMLOCK_TAG = "SIMLOCK";

    /**
     * Set at the start of execute and read by storeTracking; null until execute has run.
     */
    private ExecutingContext aContext;

    private ExecutingServiceConfig aConfig;

    // Default Constructor for service loading
    S1MSM8x60Cust() {
    }

    /**
     * Instantiates a new s1 customize service logic.
     *
     * @param aProtocol the protocol to use.
     * @param aUtils the utils to use.
     */
    S1MSM8x60Cust(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    @Override
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aConfig) {
        // Stored before any step so storeTracking sees this run's context and config even when
        // execute ends in an error result.
        this.aContext = aContext;
        this.aConfig = aConfig;

        @SuppressWarnings("unused")
        ServiceResult res = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        final GenericChannel channel = aContext.getChannel();
        final IdentificationResult idResult = aContext.getIdentficationResult();
        // Read outside the try; if the identifier is null, the equalsIgnoreCase call further down
        // throws inside the try and the result becomes SERVICE_FAILED.
        final String simlockReusable = aContext.getIdentficationResult().getIdentifier(
                "SIMLockReusable");
        try {
            aContext.log("Preparing service...");
            aUtils.sendLoader(channel, aConfig, aProtocol,
                    aConfig.getAttribute(ServiceFile.class, LOADER));
            aUtils.configureLoader(channel, aConfig, aProtocol,
                    idResult.getColor() == Color.BROWN);
            aUtils.setFlashInProgress(channel, aProtocol, true);
            aContext.log("...service successfully prepared.");
            aContext.log("Sending data to the device...");

            /* Flash system partition image first */
            String sysPartitionPath = aUtils.sendPartitionImage(channel, aConfig, aProtocol,
                    aConfig.getAttribute(ServiceFile.class, APPSW),
                    SYSTEMPARTITIONIMAGE_TAG);

            // The boot step runs after the system partition image, and it gets the current
            // BootSWVer so the utility can decide whether an update is needed.
            aUtils.updateBootIfNeeded(channel, aConfig, aProtocol,
                    aConfig.getAttribute(ServiceFile.class, S1BOOT),
                    aConfig.getAttribute(ServiceFile.class, S1BOOTCONFIG),
                    aContext.getIdentficationResult().getIdentifier(
                            "BootSWVer"));

            /* Preparation required for updating payload and header separately */
            separateHeaderAndPayload(aConfig, SEPARATE_HEADER_AND_PAYLOAD_FLAG);

            /* Flash SW */
            List<String> tagValues = new ArrayList<String>();
            // The path returned for the system partition image is the only tag value passed when
            // sending the APPSW zip.
            tagValues.add(sysPartitionPath);
            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(
                    ServiceFile.class, APPSW),
                    tagValues.toArray(new String[tagValues.size()]));

            // Only the exact string "true", in any letter case, counts as reusable; any other
            // value passes false.
            boolean activationRequired = aUtils.isActivationRequired(
                    simlockReusable.equalsIgnoreCase("true"), aConfig);
            /* Flash FSP */
            tagValues = new ArrayList<String>();

            // Example: with activation not required, the SIMLOCK tag values from the FSP file are
            // collected and passed on; with activation required, tamperSimlockData runs instead
            // and the FSP zip is sent with an empty tag array.
            if (!activationRequired) {
                tagValues.addAll(aUtils.getTagValues(
                        aConfig,
                        aConfig.getAttribute(ServiceFile.class, FSP),
                        new String[] {
                                SIMLOCK_TAG
                        }));
            } else {
                aUtils.tamperSimlockData(channel, aProtocol);
            }

            // Sent in both branches; only the tag values differ.
            aUtils.sendZipFile(channel, aConfig, aProtocol,
                    aConfig.getAttribute(ServiceFile.class, FSP),
                    tagValues.toArray(new String[tagValues.size()]));

            /* Flash MS CDF */
            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(
                    ServiceFile.class, MSCDF), null);

            aContext.log("...data sent successfully.");
            aContext.log("Finalizing service...");

            // Finalize
            aUtils.openTa(channel, aProtocol, 2);
            // Finalization runs between openTa with argument 2 and closeTa, so the startup reason,
            // startup flag, flash timestamp and clearing of the in-progress mark all happen inside
            // that open TA.
            aUtils.resetStartupReason(channel, aProtocol);
            // The Boolean attribute is passed as read from the config, without conversion.
            aUtils.resetStartupFlag(channel, aProtocol, aContext,
                    aConfig.getAttribute(Boolean.class, RESET_STARTUP_FLAG));
            aUtils.setFlashTimestamp(channel, aProtocol);
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aUtils.closeTa(channel, aProtocol);
            aProtocol.shutdown(channel);
            // The result is chosen by getCustomizeResult from activationRequired, with false as
            // the second argument.
            res = aUtils.getCustomizeResult(activationRequired, false);

            aContext.log("...successfully finalized.");
        } catch (ChannelException cEx) {
            res = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, cEx);
        } catch (RemoteErrorException e) {
            res = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            res = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            res = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            res = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            res = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return res;
    }

    /**
     * Relies on the fields set by execute; it reads the same APPSW and FSP files that were
     * flashed.
     */
    @Override
    public void storeTracking() {
        aUtils.storeTrackingAfter(aContext, aConfig.getAttribute(ServiceFile.class,
                APPSW), aConfig.getAttribute(ServiceFile.class, FSP));
    }
}

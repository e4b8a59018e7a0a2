/*
 * Runs a full service sequence on the device. It loads and configures the cLOADER file and sets
 * the in-progress mark, then sends the system partition image from cAPP_SW and updates boot from
 * cS1_BOOT, cS1_BOOT_CONFIG and the BootSWVer identifier. Next it sends zip contents from cAPP_SW,
 * cFSP and cMS_CDF, plus cE_LABEL for RED devices. The finalize phase writes startup, timestamp
 * and in-progress values inside an open TA window, stores tracking and shuts down. Header and
 * payload separation is enabled midway and reset in the finally block.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8960p;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Service logic implementation for MSM8960p
 *
 */
class S1MSM8960pRefurbish extends S1MSM8960pServiceLogic {


    /**
     * Constructor.
     *
     * @param protocol
     * @param utils
     */
    S1MSM8960pRefurbish(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Needed for OSGI
     */
    S1MSM8960pRefurbish() {
    }

    /**
     * Returns SUCCESSFUL only when every step through shutdown finishes; the first Exception ends
     * the sequence and becomes SERVICE_FAILED, so later steps such as clearing the in-progress
     * mark are skipped.
     */
    @Override
    public ServiceResult execute(ExecutingContext ctx, ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = ctx.getChannel();
        IdentificationResult identficationResult = ctx.getIdentficationResult();
        try {
            ctx.log("Preparing service...");
            utils.sendLoader(channel, config, protocol,
                    config.getAttribute(TessFile.class, "cLOADER"));
            utils.configureLoader(channel, config, protocol, identficationResult.getColor() == Color.BROWN);
            utils.setFlashInProgress(channel, protocol, true);
            ctx.log("...service successfully prepared.");

            // Update the device.
            ctx.log("Sending data to the device...");
            // System.
            String appSW = utils.sendPartitionImage(channel, config, protocol,
                    config.getAttribute(TessFile.class,
                            "cAPP_SW"), "SYSTEMPARTITIONIMAGE");

            //BootLoader
            utils.updateBootIfNeeded(channel, config, protocol,
                    config.getAttribute(TessFile.class,
                            "cS1_BOOT"),
                    config.getAttribute(TessFile.class,
                            "cS1_BOOT_CONFIG"),
                            ctx.getIdentficationResult().getIdentifier("BootSWVer"));

            // Enabled only after the partition image and boot update are sent, so those two
            // transfers use whatever separation setting the protocol already had.
            separateHeaderAndPayload(true);

            List<String> sendPartitions = new ArrayList<String>();
            // The sole name passed with cAPP_SW is the value sendPartitionImage returned, so the
            // array handed to sendZipFile has exactly one element.
            sendPartitions.add(appSW);
            utils.sendZipFile(channel, config, protocol,
                    config.getAttribute(TessFile.class,
                     "cAPP_SW"),
                     sendPartitions.toArray(new String[sendPartitions.size()]));

            List<String> fspSendPartitions = new ArrayList<String>();
            // Only SIMLOCK tag values from cFSP are collected; if getTagValues yields two values,
            // the array passed on holds exactly those two.
            fspSendPartitions.addAll(utils.getTagValues(config,
                    config.getAttribute(TessFile.class,
                    "cFSP"), new String[]{"SIMLOCK"}));
            utils.sendZipFile(channel, config, protocol,
                    config.getAttribute(TessFile.class,
                    "cFSP"),
                    fspSendPartitions.toArray(new String[fspSendPartitions.size()]));


            // cMS_CDF is sent with a null name array; among these services only this one sends it.
            utils.sendZipFile(channel, config, protocol,
                    config.getAttribute(TessFile.class,
                    "cMS_CDF"), null);

            if (identficationResult.getColor() == Color.RED){
                utils.sendZipFile(channel, config, protocol,
                        config.getAttribute(TessFile.class,
                        "cE_LABEL"), null);
            }

            ctx.log("...data sent successfully.");

            // Finalize.

            ctx.log("Finalizing service...");
            // The startup reason, startup flag, timestamp and in-progress writes all happen
            // between openTa and closeTa.
            utils.openTa(channel, protocol, 2);
            utils.resetStartupReason(channel, protocol);

            //set RESET_STARTUP_FLAG
            utils.resetStartupFlag(channel, protocol, ctx, config.getAttribute(
                    Boolean.class, "cRESET_STARTUP_FLAG"));

            utils.setFlashTimestamp(channel, protocol);
            utils.setFlashInProgress(channel, protocol, false);

            utils.closeTa(channel, protocol);

            // Tracking is stored after TA is closed but before shutdown, so a failing shutdown
            // still leaves tracking stored while the result is SERVICE_FAILED.
            utils.storeTrackingAfter(ctx,
                    config.getAttribute(TessFile.class,
                    "cAPP_SW"),
                    config.getAttribute(TessFile.class,
                    "cFSP"));

            protocol.shutdown(channel);

            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            ctx.log("...successfully finalized.");
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        } finally {
            // Runs after success or failure, so the separation flag on the protocol field is reset
            // even when a send throws.
            separateHeaderAndPayload(false);
        }
        return result;
    }
}

/*
 * Runs a service sequence on the device that keeps NOERASE-tagged content. It loads and configures
 * cLOADER and sets the in-progress mark, then sends the system partition image from cAPP_SW and
 * updates boot from cS1_BOOT, cS1_BOOT_CONFIG and BootSWVer. The cAPP_SW and cFSP zips are sent
 * with name lists extended by NOERASE tag values, with cE_LABEL added for RED devices. Finalizing
 * resets the startup reason and sets the timestamp inside a TA window, but leaves the startup flag
 * untouched, then clears the mark, stores tracking and shuts down.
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
class S1MSM8960pSU extends S1MSM8960pServiceLogic {


    /**
     * Constructor.
     *
     * @param protocol
     * @param utils
     */
    S1MSM8960pSU(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Needed for OSGI
     */
    S1MSM8960pSU() {
    }

    /**
     * Any Exception skips the remaining steps and returns SERVICE_FAILED carrying it; SUCCESSFUL
     * needs the shutdown to complete as well.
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

            // Set after the partition image and boot update, so only the zip sends below use
            // header and payload separation.
            separateHeaderAndPayload(true);

            List<String> sendPartitions = new ArrayList<String>();
            sendPartitions.add(appSW);
            // The name array starts with the returned partition name, followed by the NOERASE tag
            // values of cAPP_SW; with two such values it holds three entries, appSW first.
            sendPartitions.addAll(utils.getTagValues(config,
                    config.getAttribute(TessFile.class,
                    "cAPP_SW"), new String[]{"NOERASE"}));

            utils.sendZipFile(channel, config, protocol,
                    config.getAttribute(TessFile.class,
                    "cAPP_SW"),
                    sendPartitions.toArray(new String[sendPartitions.size()]));

            List<String> fspSendPartitions = new ArrayList<String>();
            // Both NOERASE and SIMLOCK tag values of cFSP are requested here, a wider set than the
            // SIMLOCK-only list used by the refurbish and SUCE sequences.
            fspSendPartitions.addAll(utils.getTagValues(config,
                    config.getAttribute(TessFile.class,
                    "cFSP"), new String[]{"NOERASE", "SIMLOCK"}));

            utils.sendZipFile(channel, config, protocol,
                    config.getAttribute(TessFile.class,
                    "cFSP"),
                    fspSendPartitions.toArray(new String[fspSendPartitions.size()]));


            // The e-label archive goes only to devices identified as RED.
            if (identficationResult.getColor() == Color.RED){
                utils.sendZipFile(channel, config, protocol,
                        config.getAttribute(TessFile.class,
                        "cE_LABEL"), null);
            }

            ctx.log("...data sent successfully.");

            // Finalize.

            ctx.log("Finalizing service...");

            // The startup reason, timestamp and in-progress writes sit between openTa and closeTa;
            // no startup flag reset is done in this sequence.
            utils.openTa(channel, protocol, 2);
            utils.resetStartupReason(channel, protocol);
            utils.setFlashTimestamp(channel, protocol);

            utils.setFlashInProgress(channel, protocol, false);
            utils.closeTa(channel, protocol);
            // Tracking is stored from cAPP_SW and cFSP after TA is closed and before shutdown.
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
            // Resets separation on success and on failure, so the protocol field does not keep it
            // enabled afterwards.
            separateHeaderAndPayload(false);
        }
        return result;
    }
}

/*
 * Runs the refurbish service, flashing the application software, the boot if needed, FSP, MSCDF
 * and an optional ELabel in the same order as customize. It differs by always passing the FSP
 * file's SIMLOCK tag values, never checking whether activation is required, and returning a fixed
 * SUCCESSFUL result. The startup reason and flag are reset and tracking data is stored before
 * shutdown.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm7227t;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

import java.util.ArrayList;

/**
 * Handles Refurbish service with the device, given a {@code S1Protocol}
 * instance.
 */
class S1MSM7227TRefurbish extends S1MSM7227TServiceLogic {

    S1MSM7227TRefurbish(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * No-argument constructor; the superclass no-argument constructor runs implicitly.
     */
    S1MSM7227TRefurbish() {
    }

    /** {@inheritDoc} */
    @Override
    public ServiceResult execute(ExecutingContext ctx, ExecutingServiceConfig conf) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initialize(ctx, conf);
            log("Sending data to the device...");
            setFlashingInProgress(true);

            // Retrieve TessFiles
            TessFile cTessFileAppSw = conf.getAttribute(TessFile.class, S1MSM7227TConstants.APPSW);

            TessFile cTessFileS1Boot = conf.getAttribute(TessFile.class, S1MSM7227TConstants.S1BOOT);
            TessFile cTessFileS1BootConfig = conf.getAttribute(TessFile.class, S1MSM7227TConstants.S1BOOTCONFIG);
            TessFile cTessFileFsp = conf.getAttribute(TessFile.class, S1MSM7227TConstants.FSP);
            TessFile cTessFileMSCDF = conf.getAttribute(TessFile.class, S1MSM7227TConstants.MSCDF);
            TessFile cTessFileELabel = conf.getAttribute(TessFile.class, S1MSM7227TConstants.ELABEL);

            // System
            String partition = getUtils().sendPartitionImage(getChannel(), conf, getProtocol(),
                    cTessFileAppSw, S1MSM7227TConstants.UPDATE_XML_SYSTEMPARTITIONIMAGE);

            // Sits between the partition image send and the application zip send, taking the
            // BootSWVer identifier reported at identification.
            getUtils().updateBootIfNeeded(getChannel(), conf, getProtocol(), cTessFileS1Boot, cTessFileS1BootConfig,
                    ctx.getIdentficationResult().getIdentifier("BootSWVer"));

            // For example, if sendPartitionImage returned name p, the application zip is sent with
            // the array {p}.
            ArrayList<String> partitionList = new ArrayList<String>();
            partitionList.add(partition);
            getUtils().sendZipFile(getChannel(), conf, getProtocol(), cTessFileAppSw, partitionList.toArray(new String[partitionList.size()]));

            // Flash FSP
            ArrayList<String> fspTagsList = new ArrayList<>();
            // SIMLOCK tag values from the FSP file are gathered unconditionally, so sendZipFile
            // always gets them here; customize skips this when activation is required.
            fspTagsList.addAll(getUtils().getTagValues(conf, cTessFileFsp, new String[] {
                S1MSM7227TConstants.SIMLOCK
            }));

            getUtils().sendZipFile(getChannel(), conf, getProtocol(), cTessFileFsp, fspTagsList.toArray(new String[fspTagsList.size()]));
            getUtils().sendZipFile(getChannel(), conf, getProtocol(), cTessFileMSCDF, null);

            // A null ELabel attribute skips this send; MSCDF above is sent regardless.
            if (cTessFileELabel != null) {
                getUtils().sendZipFile(getChannel(), conf, getProtocol(), cTessFileELabel, null);
            }
            log("...data sent successfully.");
            log("Finalizing service...");
            setFlashingInProgress(false);
            // The resets run only after the flashing flag is cleared, and tracking is stored for
            // the application and FSP files before shutdown.
            getUtils().resetStartupReason(getChannel(), getProtocol());
            resetStartupFlag(conf);
            getUtils().storeTrackingAfter(ctx, cTessFileAppSw, cTessFileFsp);
            shutdown();
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (Exception e) {
            // Any Exception from initialize through shutdown gives SERVICE_FAILED with the cause.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}

/*
 * Runs an S1 software update. It sends the loader, the system partition image and the boot files,
 * then the application archive tagged only with the partition-image name, the file-system archive
 * tagged only with its SIMLOCK values, and an optional label. The device is finalized by clearing
 * the flashing flag, resetting the startup state, storing tracking data and shutting it down. All
 * device access goes through the channel and protocol that the base class caches in initialize.
 * Any exception yields a failed result holding it.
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

class S1MSM7227TSUCR extends S1MSM7227TServiceLogic {

    S1MSM7227TSUCR(S1Protocol protocol, S1ServiceLogicUtils logicUtils) {
        super(protocol, logicUtils);
    }

    /**
     * Relies on the base no-argument constructor to look up the protocol and utilities.
     */
    S1MSM7227TSUCR() {
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initialize(context, config);

            log("Sending data to the device...");
            setFlashingInProgress(true);

            String name = getUtils().sendPartitionImage(getChannel(), config, getProtocol(), config.getAttribute(TessFile.class, "cAPP_SW"),
                    "SYSTEMPARTITIONIMAGE");

            getUtils().updateBootIfNeeded(getChannel(), config, getProtocol(), config.getAttribute(TessFile.class, "cS1_BOOT"),
                    config.getAttribute(TessFile.class, "cS1_BOOT_CONFIG"),
                    context.getIdentficationResult().getIdentifier("BootSWVer"));

            ArrayList<String> tags = new ArrayList<String>();
            // Here the application archive gets only the partition-image name as its tag, with no
            // archive tag values added.
            tags.add(name);
            getUtils().sendZipFile(getChannel(), config, getProtocol(), config.getAttribute(TessFile.class, "cAPP_SW"), tags.toArray(new String[tags.size()]));

            tags.clear();
            // Only SIMLOCK tag values are collected for the file-system archive.
            tags.addAll(getUtils().getTagValues(config, config.getAttribute(TessFile.class, "cFSP"), "SIMLOCK"));
            getUtils().sendZipFile(getChannel(), config, getProtocol(), config.getAttribute(TessFile.class, "cFSP"), tags.toArray(new String[tags.size()]));

            TessFile eLabel = config.getAttribute(TessFile.class, "cE_LABEL");
            // The label archive is optional, and when present it is sent with a null tag array.
            if (eLabel != null) {
                getUtils().sendZipFile(getChannel(), config, getProtocol(), eLabel, null);
            }
            log("...data sent successfully.");

            log("Finalizing service...");
            setFlashingInProgress(false);

            // Startup reset, tracking and shutdown run in this order, only after the flashing flag
            // has been cleared.
            getUtils().resetStartupReason(getChannel(), getProtocol());

            resetStartupFlag(config);
            getUtils().storeTrackingAfter(context, config.getAttribute(TessFile.class, "cAPP_SW"), config.getAttribute(TessFile.class, "cFSP"));
            shutdown();
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");

        } catch (Exception e) {
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return serviceResult;
    }

}

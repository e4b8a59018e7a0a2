/*
 * Runs a complete S1 software update: the base class loads and configures the loader, then this
 * class writes the system partition image, updates boot files if needed, and sends the application
 * archive, the file-system archive and an optional label. It then clears the flashing flag, resets
 * the startup state, stores tracking data and shuts the device down. Channel, protocol and logging
 * all come from state the base class sets in initialize. Any exception ends the run with a failed
 * result that carries it.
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

class S1MSM7227TSU extends S1MSM7227TServiceLogic {

    /**
     * Uses the given protocol and utilities instead of the OSGi lookup done by the no-argument
     * form.
     */
    S1MSM7227TSU(S1Protocol protocol, S1ServiceLogicUtils logicUtils) {
        super(protocol, logicUtils);
    }

    /**
     * The empty body still runs the base no-argument constructor, which obtains the protocol
     * service and utilities itself.
     */
    S1MSM7227TSU() {
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Must run first, because every later getChannel and log call reads the context and
            // channel stored here.
            initialize(context, config);

            log("Sending data to the device...");
            setFlashingInProgress(true);

            String name = getUtils().sendPartitionImage(getChannel(), config, getProtocol(), config.getAttribute(TessFile.class, "cAPP_SW"),
                    "SYSTEMPARTITIONIMAGE");

            getUtils().updateBootIfNeeded(getChannel(), config, getProtocol(), config.getAttribute(TessFile.class, "cS1_BOOT"),
                    config.getAttribute(TessFile.class, "cS1_BOOT_CONFIG"),
                    context.getIdentficationResult().getIdentifier("BootSWVer"));

            // The name returned by the partition-image send goes first in the tag list, followed
            // by the application archive's NOERASE tag values; the list is passed with that
            // archive.
            ArrayList<String> tags = new ArrayList<String>();
            tags.add(name);
            tags.addAll(getUtils().getTagValues(config, config.getAttribute(TessFile.class, "cAPP_SW"), "NOERASE"));
            getUtils().sendZipFile(getChannel(), config, getProtocol(), config.getAttribute(TessFile.class, "cAPP_SW"),
                    tags.toArray(new String[tags.size()]));

            tags.clear();
            // The same list is reused: it is cleared and then filled only with the file-system
            // archive's NOERASE and SIMLOCK tag values.
            tags.addAll(getUtils().getTagValues(config, config.getAttribute(TessFile.class, "cFSP"),
                    "NOERASE", "SIMLOCK"));
            getUtils().sendZipFile(getChannel(), config, getProtocol(), config.getAttribute(TessFile.class, "cFSP"), tags.toArray(new String[tags.size()]));

            TessFile eLabel = config.getAttribute(TessFile.class, "cE_LABEL");
            if (eLabel != null) {
                getUtils().sendZipFile(getChannel(), config, getProtocol(), eLabel, null);
            }
            log("...data sent successfully.");

            log("Finalizing service...");
            // Reached only if every send above succeeded; an exception jumps straight to the catch
            // below.
            setFlashingInProgress(false);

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

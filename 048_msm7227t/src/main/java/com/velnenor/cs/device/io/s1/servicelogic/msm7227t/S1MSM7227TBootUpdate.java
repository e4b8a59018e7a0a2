/*
 * Runs the boot update service: it passes the boot and boot config files from the configuration,
 * plus the device's reported BootSWVer identifier, to updateBoot while the flashing flag is set,
 * then shuts down.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm7227t;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

/**
 * Handles Boot Update service with the device, given a {@code S1Protocol}
 * instance.
 */
class S1MSM7227TBootUpdate extends S1MSM7227TServiceLogic {

    S1MSM7227TBootUpdate(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MSM7227TBootUpdate() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    public ServiceResult execute(ExecutingContext ctx, ExecutingServiceConfig conf) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initialize(ctx, conf);
            log("Sending data to the device...");
            // The flag is set before any data is written and cleared only after updateBoot
            // returns, bracketing the flash step.
            setFlashingInProgress(true);
            // Unlike the updateBootIfNeeded call in customize and refurbish, updateBoot is called
            // unconditionally; BootSWVer comes from the identification result in the context, not
            // from getIdentifiers.
            getUtils().updateBoot(getChannel(), conf, getProtocol(),
                    conf.getAttribute(TessFile.class, S1MSM7227TConstants.S1BOOT),
                    conf.getAttribute(TessFile.class, S1MSM7227TConstants.S1BOOTCONFIG),
                    ctx.getIdentficationResult().getIdentifier("BootSWVer"));
            log("...data sent successfully.");
            log("Finalizing service...");
            setFlashingInProgress(false);
            shutdown();
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (Exception e) {
            // Any Exception from the steps above yields SERVICE_FAILED carrying that exception,
            // with no extra hint text.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}

/*
 * Runs the MemStick content load service, which sends only the MSCDF file from the configuration
 * as a zip while the flashing flag is set, then shuts down.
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
 * Handles MemStick Content Load service with the device, given a {@code S1Protocol}
 * instance.
 */
class S1MSM7227TMSCL extends S1MSM7227TServiceLogic {

    S1MSM7227TMSCL(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MSM7227TMSCL() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    public ServiceResult execute(ExecutingContext ctx, ExecutingServiceConfig conf) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initialize(ctx, conf);
            log("Sending data to the device...");
            // The flag brackets the single send; it is cleared after sendZipFile returns and
            // before shutdown.
            setFlashingInProgress(true);

            // Sending MsCdf to phone
            TessFile cTessFileMSCDF = conf.getAttribute(TessFile.class, S1MSM7227TConstants.MSCDF);

            // The null last argument passes no tag or partition names, unlike the application send
            // in other services.
            getUtils().sendZipFile(getChannel(), conf, getProtocol(), cTessFileMSCDF, null);

            log("...data sent successfully.");
            log("Finalizing service...");
            setFlashingInProgress(false);
            shutdown();
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (Exception e) {
            // An Exception from initialize, the send or shutdown leads here, with the exception
            // attached to SERVICE_FAILED.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}

/*
 * Runs the ETS service, a reduced flash that sends the application software's system partition
 * image and zip, then the FSP file only when present, without boot update, SIM lock handling or
 * startup reset.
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
 * Handles ETS service with the device, given a {@code S1Protocol}
 * instance.
 */
class S1MSM7227TETS extends S1MSM7227TServiceLogic {

    S1MSM7227TETS(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MSM7227TETS() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    public ServiceResult execute(ExecutingContext ctx, ExecutingServiceConfig conf) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initialize(ctx, conf);
            log("Sending data to the device...");
            // Set before the first send and cleared before shutdown on the normal path.
            setFlashingInProgress(true);

            // Retrieve TessFiles
            TessFile cTessFileAppSw = conf.getAttribute(TessFile.class, S1MSM7227TConstants.APPSW);

            // May be null; the FSP step below is skipped in that case, while APPSW is used
            // unchecked.
            TessFile cTessFileFsp = conf.getAttribute(TessFile.class, S1MSM7227TConstants.FSP);

            // System
            String partition = getUtils().sendPartitionImage(getChannel(), conf, getProtocol(),
                    cTessFileAppSw, S1MSM7227TConstants.UPDATE_XML_SYSTEMPARTITIONIMAGE);

            // Wraps the partition name returned by sendPartitionImage as a one-element array for
            // the application zip send.
            ArrayList<String> partitionList = new ArrayList<String>();
            partitionList.add(partition);
            getUtils().sendZipFile(getChannel(), conf, getProtocol(), cTessFileAppSw, partitionList.toArray(new String[partitionList.size()]));

            // Flash FSP
            if (cTessFileFsp != null) {
                // Sent with a null tag array, so no SIMLOCK tag values are gathered as in the
                // customize and refurbish services.
                getUtils().sendZipFile(getChannel(), conf, getProtocol(), cTessFileFsp, null);
            }
            log("...data sent successfully.");
            log("Finalizing service...");
            setFlashingInProgress(false);
            shutdown();
            // The result is a fixed SUCCESSFUL once shutdown returns; any Exception before that
            // becomes SERVICE_FAILED.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}

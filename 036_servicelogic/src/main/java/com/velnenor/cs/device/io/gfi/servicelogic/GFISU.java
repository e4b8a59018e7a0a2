/*
 * Performs a software update on a GFI device. It reads the application software zip given by the
 * cAPP_SW attribute, flashes each entry through the inherited utils and protocol, polls the device
 * through shutdown, and records the product and version in statistics. The steps run in that fixed
 * order over the context's channel. Any exception from them becomes a SERVICE_FAILED result that
 * carries the exception.
 */
package com.velnenor.cs.device.io.gfi.servicelogic;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.WorkEstimateType;
import com.velnenor.cs.device.io.generic.servicelogic.WorkProgress;
import com.velnenor.cs.device.io.gfi.GFIProtocol;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

class GFISU extends GFIServiceLogic {

    /**
     * Attribute key under which the config supplies the software zip; GFISUCR reads the same key.
     */
    protected static final String APPSW_FILE_KEY = "cAPP_SW";

    GFISU(GFIProtocol protocol, GFISerivceLogicUtils utils) {
        super(protocol, utils);
    }

    GFISU() {
        super();
    }

    public ServiceResult execute(
            ExecutingContext context, ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(
                ServiceResultType.NOT_APPLICABLE);

        WorkProgress progress = context.additionalWork(
                WorkEstimateType.PERCENT_OF_FILE_TRANSFER, 100, 100);

        TessFile appSwZipFile = null;
        InputStream inStream = null;

        // This runs before the try, so a failure here reaches the caller instead of producing
        // SERVICE_FAILED.
        appSwZipFile = config.getAttribute(TessFile.class, APPSW_FILE_KEY);

        try {
            inStream = config.getInputStream(appSwZipFile);

            ZipInputStream zipInput = new ZipInputStream(inStream);

            context.log("Flashing AppSwZipFile");
            aUtils.sendAPPSWZipFile(context, zipInput, aProtocol);
            context.log("Flashing AppSwZipFile complete");

            context.log("Shutting down");
            aUtils.shutdown(context, progress, aProtocol);
            context.log("Shutting down complete");

            context.log("Sending statistics");
            // Errors while storing statistics are caught and logged inside storeStatisticsAfter,
            // so they do not turn a flashed device into a failed result.
            aUtils.storeStatisticsAfter(context.getStatistics(), appSwZipFile);
            context.log("Statistics sent");

            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        } finally {
            // Runs on success and failure alike, releasing the stream opened from the config.
            StreamUtils.closeInputStream(inStream);
        }
        return result;
    }
}

/*
 * Performs a software update content refresh on a GFI device: the same flash, shutdown and
 * statistics sequence as GFISU, preceded by erasing user data. All device calls go over the
 * context's channel through the inherited protocol and utils. Any exception becomes a
 * SERVICE_FAILED result that holds it; otherwise the result is SUCCESSFUL.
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

class GFISUCR extends GFIServiceLogic {

    protected static final String APPSW_FILE_KEY = "cAPP_SW";

    GFISUCR(GFIProtocol protocol, GFISerivceLogicUtils utils) {
        super(protocol, utils);
    }

    GFISUCR() {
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

        appSwZipFile = config.getAttribute(TessFile.class, APPSW_FILE_KEY);

        try {
            // The zip stream is opened before anything touches the device, so an unreadable file
            // fails the service while user data is still intact.
            inStream = config.getInputStream(appSwZipFile);

            ZipInputStream zipInput = new ZipInputStream(inStream);

            context.log("Erasing user data");
            // If erasing throws, nothing is flashed and the result is SERVICE_FAILED.
            aUtils.eraseUserData(context, aProtocol);
            context.log("Erasing user data complete");

            context.log("Flashing AppSwZipFile");
            aUtils.sendAPPSWZipFile(context, zipInput, aProtocol);
            context.log("Flashing AppSwZipFile complete");

            context.log("Shutting down");
            // Progress changes only during this step, because the flash step is not given the
            // progress object.
            aUtils.shutdown(context, progress, aProtocol);
            context.log("Shutting down complete");

            context.log("Sending statistics");
            aUtils.storeStatisticsAfter(context.getStatistics(), appSwZipFile);
            context.log("Statistics sent");

            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        } finally {
            StreamUtils.closeInputStream(inStream);
        }
        return result;
    }
}

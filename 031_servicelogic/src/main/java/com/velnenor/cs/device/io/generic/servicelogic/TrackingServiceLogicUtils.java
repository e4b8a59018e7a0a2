/*
 * Records App-SW and CDF ids and versions in the context's tracking after a service. Errors while
 * storing are logged and ignored, so they do not reach the caller.
 */
package com.velnenor.cs.device.io.generic.servicelogic;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

public class TrackingServiceLogicUtils {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    @Deprecated
    public void storeAppSWTrackingAfter(final ExecutingContext ctx, final ServiceFile appswFile) {
        aLogger.debug("Storing App-SW tracking");
        try {
            // A null file or a failing lookup throws inside the try, and the catch below absorbs
            // it.
            String appSwId = appswFile.getProperty("Id");
            String appSwVer = appswFile.getVersion();

            ctx.getTracking().storeAppSwTrackingAfter(appSwId, appSwVer);
            aLogger.debug("Stored App-SW tracking: " + appSwId + " " + appSwVer);

        } catch (Exception e) {
            // The message goes out at info level and the full stack trace only at trace level.
            aLogger.info("Could not store App-SW tracking, ignoring: " + e.getMessage());
            aLogger.trace(e);
        }
    }

    @Deprecated
    public void storeTrackingAfter(final ExecutingContext ctx, final ServiceFile appswFile, ServiceFile cdfFile) {
        aLogger.debug("Storing tracking");
        // App-SW tracking is stored first in its own try, so a failure there still lets CDF
        // tracking run.
        storeAppSWTrackingAfter(ctx, appswFile);
        aLogger.debug("Storing CDF tracking");
        try {
            String cdfId = cdfFile.getProperty("CDFId");
            // CDFId is preferred and Id is the fallback; for example, with CDFId absent and Id
            // "X", the stored id is "X". The version works the same way, CDFVer first and then the
            // file's version.
            if (cdfId == null) {
                cdfId = cdfFile.getProperty("Id");
            }

            String cdfVersion = cdfFile.getProperty("CDFVer");
            if (cdfVersion == null) {
                cdfVersion = cdfFile.getVersion();
            }

            ctx.getTracking().storeCdfTrackingAfter(cdfId, cdfVersion);
            aLogger.debug("Stored CDF tracking: " + cdfId + " " + cdfVersion);

        } catch (Exception e) {
            aLogger.info("Could not store CDF tracking, ignoring: " + e.getMessage());
            aLogger.trace(e);
        }
    }
}

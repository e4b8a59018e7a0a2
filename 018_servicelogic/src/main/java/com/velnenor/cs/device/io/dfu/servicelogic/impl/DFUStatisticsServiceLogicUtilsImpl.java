/*
 * Records the application software id and version in the context's statistics store before and
 * after a DFU flash, both under component SW1. The before values come from the device's
 * identification result, and the after values come from the flashed TESS file. Exceptions inside
 * either store step are logged at info level and swallowed, so a statistics failure does not abort
 * flashing.
 */
package com.velnenor.cs.device.io.dfu.servicelogic.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.sonyericsson.cs.ma.tess.api.statistics.StatisticsUtil;
import com.velnenor.cs.device.io.dfu.servicelogic.api.DFUStatisticsServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;

/**
 * This class implements the utility responsible for storing statistics related to DFU flash
 */
class DFUStatisticsServiceLogicUtilsImpl implements DFUStatisticsServiceLogicUtils {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public void storeStatisticsBefore(ExecutingContext aContext) {
        // These two lookups run outside the try block, so an exception while fetching them reaches
        // the caller.
        IdentificationResult identficationResult = aContext.getIdentficationResult();
        StatisticsUtil statistics = aContext.getStatistics();
        try {
            // The before entry reflects what the device reported during identification, read under
            // the keys "AppSWId" and "AppSWVer", rather than anything from the service files.
            String appSwId = identficationResult.getIdentifier("AppSWId");
            String appSwVer = identficationResult.getIdentifier("AppSWVer");
            statistics.storeSoftwareBefore(StatisticsUtil.SoftwareComponent.SW1, appSwId, appSwVer);
        } catch (Exception e) {
            // No point in crashing simply because statistics can not be stored
            aLogger.info("Could not store statistics, ignoring: " + e.getMessage());
        }
    }

    @Override
    public void storeStatisticsAfter(ExecutingContext aContext, TessFile aTessFile) {
        aLogger.debug("Storing statistics");
        try {
            // The after entry uses the file's "Id" property and version, so it pairs with the
            // before entry to show which software replaced which.
            String appSwId = aTessFile.getProperty("Id");
            String appSwVersion = aTessFile.getVersion();
            StatisticsUtil statistics = aContext.getStatistics();
            statistics.storeSoftwareAfter(StatisticsUtil.SoftwareComponent.SW1, appSwId, appSwVersion);
            aLogger.debug("Stored statistics AppSW: " + appSwId + " " + appSwVersion);
        } catch (Exception e) {
            // No point in crashing simply because statistics can not be stored
            aLogger.info("Could not store statistics, ignoring: " + e.getMessage());
        }
    }
}

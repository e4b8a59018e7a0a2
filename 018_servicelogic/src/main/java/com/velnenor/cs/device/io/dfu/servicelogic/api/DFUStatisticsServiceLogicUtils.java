package com.velnenor.cs.device.io.dfu.servicelogic.api;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;

/**
 * This util is responsible for storing statistics related to DFU flashing
 */
public interface DFUStatisticsServiceLogicUtils {

    /**
     * Store statistics before flash
     * @param aContext Executing context
     */
    void storeStatisticsBefore(ExecutingContext aContext);

    /**
     * Store statistics after flash
     * @param aContext Executing context
     * @param aTessFile TESS file
     */
    void storeStatisticsAfter(ExecutingContext aContext, TessFile aTessFile);
}

package com.velnenor.cs.device.io.fxtool.memory.ufs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.memory.api.PartitionImageInclusionChecker;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.util.List;

/**
 * UFS specific checker for verifying partition image inclusion.
 */
public class UfsPartitionImageInclusionChecker implements PartitionImageInclusionChecker {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Minimum allowed number of LUNs according to UFS spec.
     */
    private static final int MIN_NBR_OF_LUNS = 3;

    /**
     * Number of LUNs in the device.
     */
    private int aNbrOfLunsInDevice;

    /**
     * setNbrOfLuns must be called first. The default of 0 makes this method throw.
     */
    @Override
    public void checkInclusions(List<String> pIncludedPartitionImages) throws ServiceMisconfiguredException {
        if (aNbrOfLunsInDevice <= 0) {
            throw new IllegalArgumentException("Please make sure to set the number of LUNs " +
                    "before checking exclusions");
        }

        // Requires exactly one included image per LUN. Both more and fewer images are rejected.
        if (pIncludedPartitionImages.size() != aNbrOfLunsInDevice) {
            aLogger.warn("Expected " + aNbrOfLunsInDevice + " partition image files included. " +
                    "Got " + pIncludedPartitionImages.size());
            throw new ServiceMisconfiguredException("UfsPartitionImageInclusionChecker: " +
                    "Wrong number of partition image files included in service");
        }
    }

    /**
     * Store device number of LUNs information.
     *
     * @param pNumberOfLuns The number of LUNs reported from the device.
     * @throws IllegalArgumentException If the number of LUNs are less then minimum allowed according to UFS spec.
     */
    public void setNbrOfLuns(int pNumberOfLuns) {
        // Rejects counts below 3, including 0 and negative values, so a successful call always
        // leaves a positive count.
        if (pNumberOfLuns < MIN_NBR_OF_LUNS) {
            throw new IllegalArgumentException("There must be at least three LUNs according to UFS spec");
        } else {
            this.aNbrOfLunsInDevice = pNumberOfLuns;
        }
    }
}

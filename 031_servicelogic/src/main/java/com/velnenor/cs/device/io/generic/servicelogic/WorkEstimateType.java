package com.velnenor.cs.device.io.generic.servicelogic;

/**
 * Chooses the unit of work: a percentage of the transfer, transferred kilobytes or seconds of time.
 */
public enum WorkEstimateType {
    PERCENT_OF_FILE_TRANSFER,
    FILE_TRANSFER_IN_KILOBYTES,
    TIME_IN_SECONDS;
}

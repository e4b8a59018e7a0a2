package com.velnenor.cs.device.io.generic.servicelogic;

/**
 * Chooses the unit of work: a percentage of the transfer or transferred kilobytes.
 */
public enum WorkEstimateType {
    PERCENT_OF_FILE_TRANSFER,
    FILE_TRANSFER_IN_KILOBYTES;
}

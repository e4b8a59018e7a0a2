package com.sonyericsson.cs.ma3.common.data.serviceclient;

/**
 * The partitions of the trim area (TA) of a device that the server backs up and restores.
 */
public enum TrimAreaPartition {
    /** The trim area. */
    TA,
    /** The miscellaneous trim area. */
    MISC_TA
}

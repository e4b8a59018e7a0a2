package com.sonyericsson.cs.ma.tess.api.protocols;

/**
 * The data areas (TA partitions) of a device that a service can open, read, write, back up and
 * restore.
 */
public enum DataArea {

    /**
     * The TA partition, number 1.
     */
    TA(1),

    /**
     * The miscellaneous TA partition, number 2.
     */
    MISC_TA(2);

    private final int aPartitionNumber;

    private DataArea(int pPartitionNumber) {
        aPartitionNumber = pPartitionNumber;
    }

    /**
     * Gets the partition number of the data area, as the device and the TA files name it.
     *
     * @return the partition number
     */
    public int toInt() {
        return aPartitionNumber;
    }
}

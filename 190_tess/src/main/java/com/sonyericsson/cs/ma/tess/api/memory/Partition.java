package com.sonyericsson.cs.ma.tess.api.memory;

/**
 * A partition of a memory device of the connected device, as the device lists it.
 */
public interface Partition {

    /**
     * Gets the id of the partition.
     *
     * @return the partition id
     */
    long getPartitionId();

    /**
     * Gets the attribute of the partition.
     *
     * @return the partition attribute
     */
    long getPartitionAttribute();

    /**
     * Gets the start address of the partition.
     *
     * @return the start address
     */
    long getStartAddress();

    /**
     * Gets the size of the partition.
     *
     * @return the size
     */
    long getSize();
}

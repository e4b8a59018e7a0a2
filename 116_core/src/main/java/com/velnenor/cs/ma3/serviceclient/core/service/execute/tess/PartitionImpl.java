package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess;

import com.sonyericsson.cs.ma.tess.api.memory.Partition;

/**
 * {@link Partition} implementation.
 */
public class PartitionImpl implements Partition {
    /**
     * Values are set only by the constructor and never changed afterward.
     */
    private long aPartitionId;
    private long aPartitionAttribute;
    private long aStartAddress;
    private long aSize;

    /**
     * Constructor that creates a partition to hold information collected.
     *
     * @param partitionId
     *            Partition id.
     * @param partitionAttribute
     *            Partition attribute.
     * @param startAddress
     *            Start address.
     * @param size
     *            Partition size.
     */
    public PartitionImpl(long partitionId, long partitionAttribute, long startAddress, long size) {
        // No range checks: any start address and size, including negative values, are stored as
        // given.
        aPartitionId = partitionId;
        aPartitionAttribute = partitionAttribute;
        aStartAddress = startAddress;
        aSize = size;
    }

    @Override
    public long getPartitionId() {
        return aPartitionId;
    }

    @Override
    public long getPartitionAttribute() {
        return aPartitionAttribute;
    }

    @Override
    public long getStartAddress() {
        return aStartAddress;
    }

    @Override
    public long getSize() {
        return aSize;
    }
}

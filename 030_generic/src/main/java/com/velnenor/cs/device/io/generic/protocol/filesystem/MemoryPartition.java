/*
 * Holds one memory partition's id, attribute, start address and size as long values that the
 * constructor sets and the getters return unchanged, since no method alters them afterwards.
 */
package com.velnenor.cs.device.io.generic.protocol.filesystem;

public class MemoryPartition {

    private long aPartitionId;
    private long aPartitionAttribute;
    private long aStartAddress;
    private long aSize;

    /**
     * Stores the four values exactly as given, with no range or sign check, so any long, even a
     * negative size, is kept.
     */
    public MemoryPartition(long iPartitionId, long iPartitionAttribute, long iStartAddress, long iSize){
        aPartitionId = iPartitionId;
        aPartitionAttribute = iPartitionAttribute;
        aStartAddress = iStartAddress;
        aSize = iSize;
    }
    

    public long getPartitionId(){
        return aPartitionId;
    }

    public long getPartitionAttribute(){
        return aPartitionAttribute;
    }

    public long getStartAddress(){
        return aStartAddress;
    }

    public long getSize(){
        return aSize;
    }
}

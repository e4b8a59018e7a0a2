package com.velnenor.cs.device.io.generic.protocol.filesystem;

public class PartitionEntry {

    /** Partitions and their identifier and name that might be encountered. */
    public enum Partition {
        /**
         * This uses the deprecated id constructor. 16777216 bytes is 16 MiB.
         */
        APPS_LOG("apps_log", 0x10, 0, 16777216L /* size */);

        private final String aName;
        private final long aId;
        private final int aMid;
        private final long aMaxSize;

        @Deprecated
        Partition(String pName, long pId, int pMid, long pMaxSize) {
            aName = pName;
            aId = pId;
            aMid = pMid;
            aMaxSize = pMaxSize;
        }

        /**
         * Entries built this way report an id of 0.
         */
        Partition(String pName, int pMid, long pMaxSize) {
            aName = pName;
            aId = 0;
            aMid = pMid;
            aMaxSize = pMaxSize;
        }

        public String getName() {
            return aName;
        }

        @Deprecated
        public long getId() {
            return aId;
        }

        public int getMid() {
            return aMid;
        }

        public long getMaxSize() {
            return aMaxSize;
        }

	};

    /**
     * The partition id
     */
    @Deprecated
    private long aPartitionId;

    /**
     * The partition attribute
     */
    @Deprecated
    private long aPartitionAttribute;

    /**
     * The first block belonging to this partition
     */
    private final long aStartBlock;

    /**
     * The last block belonging to this partition
     */
    private final long aEndBlock;

    private final byte[] aAttributes;

    /**
     * The number of blocks this partition has
     */
    private final long aNbrOfBlocks;

    /**
     * The name of this partition
     */
    private final String aPartitionName;

    /**
     * Global partition type GUID
     */
    private final String aGPTTypeGUID;

    /**
     * Globally unique Partition ID GUID
     */
    private final String aGPTIDGUID;

    /**
     * Constructor
     * @param pPartitionId the partition id
     * @param pPartitionAttribute the partition attribute
     * @param pStartBlock the first block
     * @param pNbrOfBlocks the number of blocks
     */
    @Deprecated
    public PartitionEntry(long pPartitionId, long pPartitionAttribute, long pStartBlock, long pNbrOfBlocks) {
        aPartitionId = pPartitionId;
        aPartitionAttribute = pPartitionAttribute;
        aStartBlock = pStartBlock;
        // Blocks are inclusive. For example, start 100 with 10 blocks gives an end of 109.
        aEndBlock = pStartBlock + pNbrOfBlocks -1;
        aNbrOfBlocks = pNbrOfBlocks;
        // This form carries only the id and attribute. The name and GUIDs stay null.
        aAttributes = null;
        aPartitionName = null;
        aGPTTypeGUID = null;
        aGPTIDGUID = null;
    }

    /**
     * Constructor
     * @param pGPTTypeGUID The partition type as a GUID string
     * @param pGPIDGUID The partition id as a GUID string
     * @param pStartBlock the first block
     * @param pEndBlock the last block
     * @param pGPTAttributes the partition attributes
     * @param pGPTName the partition name
     */
    public PartitionEntry(String pGPTTypeGUID, String pGPIDGUID, long pStartBlock, long pEndBlock, byte[] pGPTAttributes, String pGPTName) {
        aGPTIDGUID = pGPIDGUID;
        aGPTTypeGUID = pGPTTypeGUID;
        aStartBlock = pStartBlock;
        aEndBlock = pEndBlock;
        // Inclusive range, so start 100 and end 109 gives 10 blocks. An end before the start gives
        // zero or a negative count.
        aNbrOfBlocks = pEndBlock - pStartBlock + 1;
        aAttributes = pGPTAttributes;
        aPartitionName = pGPTName;
    }

    /**
     * Constructor
     * @param pPartitionName the partition name
     * @param pStartBlock the first block
     * @param pEndBlock the last block
     * @param pAttributes the partition attributes
     */
    public PartitionEntry(String pPartitionName, long pStartBlock, long pEndBlock, byte[] pAttributes) {
        // The deprecated id and attribute fields stay 0 in the two non-deprecated constructors.
        aStartBlock = pStartBlock;
        aEndBlock = pEndBlock;
        aNbrOfBlocks = pEndBlock - pStartBlock + 1;
        aAttributes = pAttributes;
        aPartitionName = pPartitionName;
        aGPTTypeGUID = null;
        aGPTIDGUID = null;
    }

    /**
     * Get the partition id as a long
     * @return long containing the partition id
     */
    @Deprecated
    public long getPartitionId() {
        return aPartitionId;
    }

    /**
     * @return long containing the partition attribute
     */
    @Deprecated
    public long getPartitionAttribute() {
        return aPartitionAttribute;
    }

    /**
     * @return The blockboundary in which this partition is starting
     */
    public long getStartBlock() {
        return aStartBlock;
    }

    /**
     * @return The blockboundary in which this partition is ending
     */
    public long getEndBlock() {
        return aEndBlock;
    }

    /**
     * @return Total number of blocks
     */
    public long getNbrOfBlocks() {
        return aNbrOfBlocks;
    }

    /**
     * @return The partition name
     */
    public String getPartitionName() {
        return aPartitionName;
    }

    /**
     * @return The partition attributes
     */
    public byte[] getAttributes() {
        return aAttributes;
    }

    /**
     * @return The partition ID GUID
     */
    public String getGPTIDGUID() {
        return aGPTIDGUID;
    }

    /**
     * Get the global partition type GUID string
     * @return String containing the global partition type GUID
     */
    public String getGPTTypeGUID() {
        return aGPTTypeGUID;
    }

    /**
     * Returns the partition name, or the partition id if there is no name
     */
    @Override
    public String toString() {
        if (aPartitionName != null) {
            return aPartitionName;
        } else {
            // Entries with no name print their id, which is "0" for entries built without one.
            return Long.toString(aPartitionId);
        }
    }
}

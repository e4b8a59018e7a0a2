package com.velnenor.cs.device.io.fxtool;

/**
 * A mapper which maps partition on file name.
 */
public interface FileToPartitionMapper {

    /**
     * The the partition name and the logical unit number (LUN) from file name.
     * 
     * @param fileName file name to get partition from
     * @return Partition and LUN mapped from file. Can be empty array if not mapped!
     */
    public String[] getPartitionByFileName(String fileName);

}

package com.velnenor.cs.device.io.generic.protocol.filesystem;

/**
 * Holds data for a Partition.
 *
 */
public class Partition {

    private String aName;
    private byte[] aBuffer;

    public Partition(String pName, byte[] pBuffer) {
        aName = pName;
        aBuffer = pBuffer;
    }

    /**
     * @return name of the partition
     */
    public String getName() {
        return aName;
    }

    /**
     * @return size of content in bytes
     */
    public int getSize() {
        // A null buffer reports size 0 instead of failing.
        return aBuffer == null ? 0 : aBuffer.length;
    }

    /**
     * @return Buffer with partition content
     */
    public byte[] getBuffer() {
        return aBuffer;
    }

}

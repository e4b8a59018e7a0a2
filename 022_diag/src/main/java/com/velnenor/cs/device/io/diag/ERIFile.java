package com.velnenor.cs.device.io.diag;

/**
 * An ERI (enhanced roaming indicator) file, as read from or written to a device through DIAG.
 */
public class ERIFile
{
    /** The content of the file */
    private final byte[] aData;

    /**
     * Creates an ERI file.
     * 
     * @param data
     *            The content of the file.
     */
    public ERIFile(byte[] data)
    {
        aData = data;
    }

    /**
     * Get the content of the file.
     * 
     * @return The content of the file.
     */
    public byte[] getData()
    {
        return aData;
    }
}

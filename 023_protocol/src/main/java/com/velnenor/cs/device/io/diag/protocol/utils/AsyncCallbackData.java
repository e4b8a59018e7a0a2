/*
 * Carries one native callback as a device handle plus its raw bytes; DiagCallbackHandler fills one
 * per callback for the response handlers.
 */
package com.velnenor.cs.device.io.diag.protocol.utils;

public class AsyncCallbackData
{
    private int aHandle;

    private byte[] aData;

    public int getHandle()
    {
        return aHandle;
    }

    public void setHandle(int aHandle)
    {
        this.aHandle = aHandle;
    }

    public byte[] getData()
    {
        return aData;
    }

    public void setData(byte[] aData)
    {
        this.aData = aData;
    }

}

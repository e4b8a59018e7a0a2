/*
 * Provides empty bodies for the buffer and raw read/write hooks of StreamingChannelImpl, so a
 * subclass only has to supply opening and closing.
 */
package com.velnenor.cs.ma.fc.device.channel;

import com.velnenor.cs.osdeviceservice.api.DeviceNode;

/**
 * This is a simple adapter for channels.
 *
 */
public abstract class ChannelAdapter extends StreamingChannelImpl {

    public ChannelAdapter(DeviceNode pDeviceNode) {
        super(pDeviceNode);
    }

    @Override
    public void setMaxBufferSize(int pBufferSize) {
        // Not implemented

    }

    @Override
    protected boolean internalWriteBytes(byte[] pDataToSend) {
        return false;
    }

    @Override
    protected byte[] internalReadBytes(int pTimeout) {
        // Returning null makes readBytes throw ChannelReadException for any request of one byte or
        // more.
        return null;
    }

    @Override
    protected int getMaxBufferSize() {
        return 0;
    }

}

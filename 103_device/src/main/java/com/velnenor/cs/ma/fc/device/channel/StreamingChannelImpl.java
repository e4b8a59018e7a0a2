package com.velnenor.cs.ma.fc.device.channel;

import com.velnenor.cs.osdeviceservice.api.DeviceNode;

import java.io.IOException;

/**
 * Base implementation of {@link StreamingChannel} that buffers reads and splits large writes.
 */
public abstract class StreamingChannelImpl extends GenericChannelImpl implements StreamingChannel {

    private static final int DEFAULT_TIMEOUT = 30000;

    private int aReadTimeout = DEFAULT_TIMEOUT;

    private byte[] aReadBuffer = null;
    private int aReadBufferIndex = 0;

    /**
     * Leaves the read buffer empty, so the first readBytes call fetches a fresh chunk from the
     * device.
     */
    protected StreamingChannelImpl(DeviceNode pDeviceNode) {
        super(pDeviceNode);
    }

    @Override
    protected abstract void internalOpen() throws IOException;

    @Override
    protected abstract boolean internalClose();

    @Override
    public synchronized void setReadTimeout(int pTimeout) throws IOException {
        verifyOpen();
        // Zero or a negative value restores the 30000 default rather than being stored.
        aReadTimeout = (pTimeout > 0) ? pTimeout : DEFAULT_TIMEOUT;
    }

    @Override
    public synchronized byte[] readBytes(int pNbrOfBytesToRead) throws IOException {
        verifyOpen();
        // A count of zero returns an empty array without touching the device; a negative count
        // makes the array allocation throw.
        byte[] vReturnArray = new byte[pNbrOfBytesToRead];
        for (int vI = 0; vI < vReturnArray.length; vI++) {
            // Each byte comes from the buffered chunk, so one readBytes call may span several
            // device reads or use only part of one.
            vReturnArray[vI] = (byte) readNextByte();
        }
        return vReturnArray;

    }

    @Override
    public synchronized boolean writeBytes(byte[] pBytesToWrite) throws IOException {
        verifyOpen();

        // checking if messageToWrite is bigger than the connection's buffer size and
        // splitting it up if needed
        if (pBytesToWrite.length <= getMaxBufferSize()) {
            return internalWriteBytes(pBytesToWrite);
        }

        // If we got here, the message is larger than the max buffer size
        // the message needs to be split
        return splitAndWrite(pBytesToWrite);
    }

    protected abstract int getMaxBufferSize() throws IOException;

    protected abstract byte[] internalReadBytes(int pTimeout) throws IOException;

    protected abstract boolean internalWriteBytes(byte[] pDataToSend) throws IOException;

    private synchronized int readNextByte() throws IOException {
        // Refills only when nothing is buffered or every buffered byte has been consumed; leftover
        // bytes carry over to the next readBytes call.
        if (aReadBuffer == null || aReadBuffer.length == aReadBufferIndex) {
            aReadBuffer = internalReadBytes(aReadTimeout);
            aReadBufferIndex = 0;
        }

        // An empty or null chunk from the device is treated as having no data at all, not as a
        // reason to retry.
        if (aReadBuffer == null || aReadBuffer.length == aReadBufferIndex) {
            throw new ChannelReadException("No data to read from Device!");
        }

        // Mask to get the unsigned value of the byte
        return (aReadBuffer[aReadBufferIndex++] & 0xff);
    }

    /**
     * Writes the data as a first chunk of the max buffer size followed by the rest.
     * @param pBytesToWrite the data to write
     * @return true if both parts were written
     * @throws IOException on error
     */
    private boolean splitAndWrite(byte[] pBytesToWrite) throws IOException {
        // The first chunk is exactly the max buffer size, e.g. 100 bytes with max 64 gives 64 then
        // 36.
        byte[] vMaxChunkData = new byte[getMaxBufferSize()];
        byte[] vRemainingData = new byte[pBytesToWrite.length - getMaxBufferSize()];
        System.arraycopy(pBytesToWrite, 0, vMaxChunkData, 0, vMaxChunkData.length);
        System.arraycopy(pBytesToWrite, vMaxChunkData.length, vRemainingData,
                0, vRemainingData.length);
        // Both parts go back through writeBytes, so an oversized remainder is split again; the
        // second part is skipped if the first fails.
        if (writeBytes(vMaxChunkData) && writeBytes(vRemainingData)) {
            return true;
        }
        return false;
    }

    @Override
    public String getBatteryLevel(boolean pRefresh) {
        return null;
    }

    @Override
    public <T> T getSubChannel(Class<T> pClass) {
        // Returns this channel cast to the requested type; an incompatible type throws
        // ClassCastException.
        return pClass.cast(this);
    }
}

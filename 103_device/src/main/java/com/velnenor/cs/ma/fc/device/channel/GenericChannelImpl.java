package com.velnenor.cs.ma.fc.device.channel;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.USBLocation;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.io.IOException;

/**
 * Generic implementation of the {@link GenericChannel} interface. This implementation keeps track
 * if the channel is open.
 *
 */
public abstract class GenericChannelImpl implements GenericChannel {

    protected static LoggerInterface aLogger = LoggingHandler.createLogger();

    private boolean aOpen;
    private boolean aIsValid;
    protected DeviceNode aDeviceNode;

    /**
     * Creates a new Generic Channel Impl
     * @param pDeviceNode the device node of this channel
     */
    public GenericChannelImpl(DeviceNode pDeviceNode) {
        aDeviceNode = pDeviceNode;
    }

    @Override
    public void open() throws IOException {
        internalOpen();
        // Marked open only after internalOpen returns, so a failed open leaves the channel closed.
        aOpen = true;
    }


    @Override
    public boolean close() throws IOException {
        if (aOpen) {
            // The channel stays open if internalClose reports failure, so close can be retried.
            aOpen = !internalClose();
            return !aOpen;
        }
        // Closing a channel that is not open logs and reports success, so close may be called
        // repeatedly.
        aLogger.info("Closing already closed channel: " + getUniqueDeviceId());
        return true;
    }

    @Override
    public final UniqueDeviceId getUniqueDeviceId() {
        return aDeviceNode.getUniqueDeviceId();
    }

    @Override
    public VidPid getVidPid() {
        return aDeviceNode.getVidPid();
    }

    @Override
    public USBLocation getUSBLocation() {
        return aDeviceNode.getUSBLocation();
    }

    @Override
    public boolean isValid() {
        // False until a subclass calls setValid.
        return aIsValid;
    }

    @Override
    public DeviceInfo getDeviceInfo() throws IOException {
        // Subclasses override this; by default no device info is available.
        return null;
    }

    protected final void setValid(boolean pIsValid) {
        aIsValid = pIsValid;
    }

    protected abstract void internalOpen() throws IOException;

    protected abstract boolean internalClose() throws IOException;

    /**
     * Verifies that the channel is open. Just throws a
     * {@link ChannelException} if it isn't
     * @throws IOException if the channel is closed
     */
    protected void verifyOpen() throws IOException {
        // Open state tracks only open and close calls here, not the state of the device.
        if (!aOpen) {
            throw new ChannelException("Channel closed!");
        }
    }

}

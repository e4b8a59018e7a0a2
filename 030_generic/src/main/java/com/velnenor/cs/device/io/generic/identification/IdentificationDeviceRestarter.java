package com.velnenor.cs.device.io.generic.identification;

import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Interface for restarting device during identification process.
 */
public interface IdentificationDeviceRestarter
{
    /**
     * Restarts the device and returns a channel to it once it is connected again.
     * @param aOperation The operation to run before trying to get the channel after the disconnection, in
     * order to force the disconnection.
     * @param aTimeout The time to wait for the channel to appear again
     * @return First channel to given device.
     * @throws TimeoutException When a timeout occurred on connecting.
     * @throws IOException When no channel is available.
     */
    GenericChannel restart(ExceptionalRunnable aOperation, long aTimeout) throws TimeoutException, IOException;

}

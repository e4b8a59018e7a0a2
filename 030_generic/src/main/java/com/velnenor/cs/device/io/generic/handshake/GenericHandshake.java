package com.velnenor.cs.device.io.generic.handshake;

import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * Representation of the handshake process for a device.
 *
 */
public interface GenericHandshake {

    /**
     * Performs a handshake on the given channel.
     * The handshake does most likely communicate with a device and will therefore include timeouts and waits.
     * @param channel the channel to handshake on.
     * @return the handshake result.
     * @throws IOException if there was a problem while handshaking.
     */
    DeviceHandshakeResult performHandshake(GenericChannel channel) throws IOException;
}

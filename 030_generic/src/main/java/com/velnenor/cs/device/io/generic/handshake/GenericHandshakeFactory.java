package com.velnenor.cs.device.io.generic.handshake;

/**
 * Factory that creates {@link GenericHandshake} objects
 *
 */
public interface GenericHandshakeFactory {

    /**
     * Get a new instance of the responsible handshake.
     * @return a new instance.
     */
    GenericHandshake getNewInstance();

}

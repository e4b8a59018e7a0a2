package com.sonyericsson.cs.ma.tess.api.protocols;

/**
 * Gives a service the protocols it uses to communicate with the connected device.
 */
public interface ProtocolFactory {

    /**
     * Gets a protocol of the given type for the connected device.
     *
     * @param <P>
     *            the protocol type
     * @param pProtocolType
     *            the interface of the requested protocol, e.g. {@code RawProtocol.class}
     * @return the protocol
     * @throws IllegalArgumentException
     *             if the protocol type is not supported
     */
    <P extends Protocol> P getProtocol(Class<P> pProtocolType);
}

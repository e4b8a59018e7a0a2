package com.velnenor.cs.device.io.generic.protocol;

/**
 * This is a protocol factory interface. Implementations of this can be registered as OSGi services
 * under the name of the protocol they create instances for.
 */
public interface GenericProtocolFactory {
        /**
         * This factory should return a new instance for the protocol.
         * @return a new instance of the protocol
         */
	public GenericProtocol getNewInstance();

}

package com.sonyericsson.cs.ma.tess.api.protocols;

/**
 * Common type of the protocols that a service gets from a {@link ProtocolFactory}. Each protocol
 * gives access to the connected device in its own way.
 */
public interface Protocol {

}

package com.velnenor.cs.device.io.generic.protocol;

/**
 * This is a marker interface for a generic protocol using a channel. A protocol implementation can implement
 * one or more protocol interfaces.
 */
public interface GenericProtocol {

}

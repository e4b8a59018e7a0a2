package com.velnenor.cs.device.io.diag.protocol.api;

/**
 * Supplies the single DiagNative layer used for all device communication.
 */
public interface DiagNativeFactory
{
    /**
     * Method returning the DiagNative instance that should be used in all
     * communication with the device.
     *
     * @return DiagNative instance
     */
    DiagNative getDiagNativeLayer();
}

package com.velnenor.cs.device.io.dfu.protocol.api;

/**
 * Interface describing the DFUNativeFactory which provides DFUNative objects to the outside world.
 *
 */
public interface DFUNativeFactory {

    /**
     * Returns the DFUNative.
     *
     * @return the DFUNative.
     */
    DFUNative getDFUNative();

}

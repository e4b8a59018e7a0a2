package com.velnenor.cs.device.io.sfi.protocol.api;

/**
 * Provides the native SFI flash layer to the static services.
 */
public interface SFIFlashNativeFactory {

    /**
     * Gets an SFI Flash Native the flash stream service can communicate with.
     * @return An SFI Flash Native the flash stream service can communicate with.
     */
    SFIFlashNative getSFIFlashNative();
}

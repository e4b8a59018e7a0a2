package com.velnenor.cs.device.io.sfi.protocol.win32.x86.impl;

import com.velnenor.cs.device.io.sfi.protocol.api.SFIFlashNative;
import com.velnenor.cs.device.io.sfi.protocol.api.SFIFlashNativeFactory;

/**
 * Implementation of the factory interface.
 * Instantiated through OSGi service registry.
 */
public class SFIFlashNativeFactoryImpl implements SFIFlashNativeFactory {

    @Override
    public SFIFlashNative getSFIFlashNative() {
        // Each call returns a new instance, so callers do not share a native layer object.
        return new SFIFlashNativeLayerImpl();
    }
}

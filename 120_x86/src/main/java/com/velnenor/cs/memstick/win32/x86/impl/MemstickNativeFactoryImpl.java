package com.velnenor.cs.memstick.win32.x86.impl;

import com.velnenor.cs.memstick.api.MemstickNative;
import com.velnenor.cs.memstick.api.MemstickNativeFactory;

/**
 * Factory class which returns instances of {@link MemstickNative}.
 */
public class MemstickNativeFactoryImpl implements MemstickNativeFactory {

    @Override
    public MemstickNative getMemstickNative() {
        // Each call returns a new instance. Its synchronized methods lock only that instance, so
        // separate instances do not serialize against each other.
        return new NativeLayerImpl();
    }

}

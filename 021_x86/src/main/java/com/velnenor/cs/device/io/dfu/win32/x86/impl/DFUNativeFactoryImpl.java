/*
 * Returns a new DFUNativeLayerImpl on each call, so callers never share an instance, though all
 * use the one loaded library.
 */
package com.velnenor.cs.device.io.dfu.win32.x86.impl;

import com.velnenor.cs.device.io.dfu.protocol.api.DFUNative;
import com.velnenor.cs.device.io.dfu.protocol.api.DFUNativeFactory;

public class DFUNativeFactoryImpl implements DFUNativeFactory {

    @Override
    public DFUNative getDFUNative() {
        return new DFUNativeLayerImpl();
    }

}

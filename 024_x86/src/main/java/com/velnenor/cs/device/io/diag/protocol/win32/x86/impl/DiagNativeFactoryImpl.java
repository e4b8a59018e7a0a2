package com.velnenor.cs.device.io.diag.protocol.win32.x86.impl;

import com.velnenor.cs.device.io.diag.protocol.api.DiagNative;
import com.velnenor.cs.device.io.diag.protocol.api.DiagNativeFactory;

/**
 * Each call hands out a fresh DiagNativeImpl, so callers never share an instance.
 */
public class DiagNativeFactoryImpl implements DiagNativeFactory {

    @Override
    public DiagNative getDiagNativeLayer() {
        return new DiagNativeImpl();
    }

}

/*
 * Maps the DFUNative interface onto native methods that each take a device identifier string;
 * their bodies come from the DFU library, and calls throw UnsatisfiedLinkError until it is loaded.
 */
package com.velnenor.cs.device.io.dfu.win32.x86.impl;

import com.velnenor.cs.device.io.dfu.protocol.api.DFUNative;

import java.io.IOException;

public class DFUNativeLayerImpl implements DFUNative {

    @Override
    public native String getIdentifiers(String wuUID) throws IOException;

    @Override
    public native int getPacketSize(String wuUID) throws IOException;

    @Override
    public native byte getBmAttributes(String wuUID) throws IOException;

    @Override
    public native int getSemcicSize(String wuUID) throws IOException;

}

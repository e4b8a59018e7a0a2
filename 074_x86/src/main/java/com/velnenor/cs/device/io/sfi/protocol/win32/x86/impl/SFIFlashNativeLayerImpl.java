/*
 * Declares native entry points for connecting, querying, streaming flash data, changing state and
 * disconnecting. Their bodies come from the libraries that the bundle activator loads. Integer
 * codes for state changes and file types are also defined here.
 */
package com.velnenor.cs.device.io.sfi.protocol.win32.x86.impl;

import com.velnenor.cs.device.io.sfi.protocol.api.SFIFlashNative;

import java.io.IOException;

/**
 * Provide native calls.
 */
public class SFIFlashNativeLayerImpl implements SFIFlashNative {

    /**
     * None of these methods has a Java body, so calling one before its library is loaded throws
     * UnsatisfiedLinkError.
     */
    public native boolean cleanup();

    public native boolean connect(String hubPort, int chipType) throws IOException;

    public native String getInfo(int queryType) throws IOException;

    public native boolean openFlashStream(int imageType, int securityFP) throws IOException;

    public native boolean writeStream(int id, byte[] buffer, int bufferSize) throws IOException;

    public native boolean closeStream(int id) throws IOException;

    public native boolean changeState(int state, int options) throws IOException;

    public native boolean disconnect(int options) throws IOException;

    // SFI state change values
    public static final int STATE_CHANGE_OBM_TO_FLASHER = 0;

    public static final int STATE_CHANGE_OBM_TO_ONLINE = 1;

    public static final int STATE_CHANGE_OBM_TO_SHUTDOWN = 2;

    // SFI file type values
    public static final int FILETYPE_BP_LOADER = 0;

    public static final int FILETYPE_BP_IMAGE = 1;

    public static final int FILETYPE_AP_LOADER = 2;

    public static final int FILETYPE_AP_SECURITY = 3;

    public static final int FILETYPE_AP_IMAGE = 4;
}

/*
 * Declares Java hooks for a native flashing layer, with calls to connect, query info, open, write
 * and close numbered streams, change state and disconnect, plus integer codes; the methods have no
 * Java bodies, so a native library must be linked before any call.
 */
package com.velnenor.cs.device.io.sfi.protocol.utils;

import java.io.IOException;

public class SFIFlashNativeLayer {

    public static final int STATE_CHANGE_OBM_TO_FLASHER = 0;
    public static final int STATE_CHANGE_OBM_TO_ONLINE = 1;
    public static final int STATE_CHANGE_OBM_TO_SHUTDOWN = 2;

    /**
     * These codes reuse the values 0 to 2 from the state codes, so an int alone does not show
     * which group it belongs to.
     */
    public static final int FILETYPE_BP_LOADER = 0;
    public static final int FILETYPE_BP_IMAGE = 1;
    public static final int FILETYPE_AP_LOADER = 2;
    public static final int FILETYPE_AP_SECURITY = 3;
    public static final int FILETYPE_AP_IMAGE = 4;

    /**
     * Each method except cleanup declares IOException, and only the native code decides when it is
     * thrown.
     */
    protected native boolean connect(String nativeBulkFacilityOrName, int nativeMsTimeout) throws IOException;

    protected native String getInfo(int nativeInfoType) throws IOException;

    protected native boolean openFlashStream(int iFlashTarget, int iTypeId) throws IOException;

    protected native boolean writeStream(int idStream, byte[] abData, int cbDataSize) throws IOException;

    protected native boolean closeStream(int idStream) throws IOException;

    protected native boolean changeState(int iState, int idStream) throws IOException;

    protected native boolean disconnect(int iError) throws IOException;

    protected native boolean cleanup();

}

/*
 * Integer codes handed to the native SFI layer. The state codes go to changeState, and the
 * file-type codes select the flash stream and, in SFIFileSender, the chunk size and the AP-loader
 * header skip.
 */
package com.velnenor.cs.device.io.sfi.protocol.api;

/**
 * Constants used in the SFI protocol
 */
public class SFIConstants {
    public static final int STATE_CHANGE_OBM_TO_FLASHER  = 0;
    public static final int STATE_CHANGE_OBM_TO_ONLINE   = 1;
    public static final int STATE_CHANGE_OBM_TO_SHUTDOWN = 2;

    public static final int FILETYPE_BP_LOADER          = 0;
    public static final int FILETYPE_BP_IMAGE           = 1;
    public static final int FILETYPE_AP_LOADER          = 2;
    public static final int FILETYPE_AP_SECURITY        = 3;
    public static final int FILETYPE_AP_IMAGE           = 4;
}

package com.velnenor.cs.device.io.fxtool;

import com.velnenor.cs.osdeviceservice.api.VidPid;

/**
 * Class for common FXTool channel constants.
 */
public class FxToolConstants {

    /*
     * List of VID/PID combinations supported by the FxToolProtocol.
     */
    public static final VidPid[] FXTOOL_VIDPIDS = new VidPid[]{
                new VidPid(0x0FCE, 0xB00B)
    };

    /**
     * Handshake byte.
     */
    public static final Byte HANDSHAKE_BYTE_0xFF = (byte) 0xFF;

    /**
     * Protocol and identification keys used as string identifiers elsewhere.
     */
    public static final String PROTOCOL_FXTOOL = "PROTOCOL_FXTOOL";

    /**
     * File name extensions recognised when handling flash files.
     */
    public static final String BIN_FILE_VALID_EXTENSION = ".bin";
    public static final String IMG_FILE_VALID_EXTENSION = ".img";
    public static final String MBN_FILE_VALID_EXTENSION = ".mbn";
    public static final String SIN_FILE_VALID_EXTENSION = ".sin";
    public static final String TA_FILE_VALID_EXTENSION = ".ta";

    public static final String IDENTIFICATION_FXTOOL = "IDENTIFICATION_FXTOOL";


    /** In ms */
    public static final int PAYLOAD_TRANSFER_TIMEOUT = 40000;

    /**
     * Shutdown behaviour that powers the device off.
     */
    public static final int SHUTDOWN_BEHAVIOUR_OFF = 1;
}

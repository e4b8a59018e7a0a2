/*
 * Collects the fixed values of the S1 protocol: the USB vendor/product id pair that marks an S1
 * device, a zero handshake byte, the SIN and TA file extensions, and string keys that name the
 * protocol, its identification variants and its hardware platforms. All members are public static
 * final fields.
 */
package com.velnenor.cs.device.io.s1;

import com.velnenor.cs.osdeviceservice.api.VidPid;

/**
 * Constants for S1 protocol.
 */
public abstract class S1Constants {


    /** S1 VidPid's. */
    public static final VidPid[] S1_VIDPIDS = {
        new VidPid(0x0FCE, 0xADDE),
    };

    /** The handshake byte 0x00. */
    public static final Byte HANDSHAKE_BYTE_0x00 = (byte)0x00;

    /** S1 protocol constants. */
    public static final String PROTOCOL_S1 = "PROTOCOL_S1";
    /** Valid extension for SIN file. */
    public static final String SIN_FILE_VALID_EXTENSION = ".sin";

    public static final String TA_FILE_VALID_EXTENSION = ".ta";

    /** Platform ID's */
    public static final String IDENTIFICATION_S1 = "IDENTIFICATION_S1";
    /**
     * Each identification variant has a HW_PLATFORM key with the same suffix; plain
     * IDENTIFICATION_S1 has none.
     */
    public static final String IDENTIFICATION_S1_OPEN = "IDENTIFICATION_S1_OPEN";
    public static final String IDENTIFICATION_S1_PNX4910 = "IDENTIFICATION_S1_PNX4910";
    public static final String IDENTIFICATION_S1_BCM23550 = "IDENTIFICATION_S1_BCM23550";
    public static final String HW_PLATFORM_S1_PNX4910 = "HW_PLATFORM_S1_PNX4910";
    public static final String HW_PLATFORM_S1_OPEN = "HW_PLATFORM_S1_OPEN";
    public static final String HW_PLATFORM_S1_BCM23550 = "HW_PLATFORM_S1_BCM23550";

}

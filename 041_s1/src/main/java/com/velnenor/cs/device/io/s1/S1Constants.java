/*
 * Holds the values the S1 bundle shares: USB vendor/product pairs, the handshake byte, service
 * keys for protocol and identification, a hardware platform name and valid file extensions.
 */
package com.velnenor.cs.device.io.s1;

import com.velnenor.cs.osdeviceservice.api.VidPid;

public abstract class S1Constants {

    /**
     * Activator registers one device configuration per element, so each pair added here adds one
     * registration.
     */
    public static final VidPid[] S1_VIDPIDS =
            new VidPid[]{
                    new VidPid(0xFCE, 0xADDE)
            };

    /**
     * Boxed Byte, passed as the key when S1Handshake is registered.
     */
    public static final Byte HANDSHAKE_BYTE_0x00 = 0x00;

    public final static String PROTOCOL_S1 = "PROTOCOL_S1";

    public static final String SIN_FILE_VALID_EXTENSION = ".sin";

    public static final String TA_FILE_VALID_EXTENSION = ".ta";

    /**
     * ServiceProperty identification for generic platform based device.
     */
    public final static String IDENTIFICATION_S1 = "IDENTIFICATION_S1";

    /**
     * ServiceProperty identification for bcm23550 device.
     */
    public final static String IDENTIFICATION_S1_BCM23550 = "IDENTIFICATION_S1_BCM23550";

    /**
     * HardwarePlatform for bcm23550 device.
     */
    public final static String HW_PLATFORM_S1_BCM23550 = "HW_PLATFORM_S1_BCM23550";

}

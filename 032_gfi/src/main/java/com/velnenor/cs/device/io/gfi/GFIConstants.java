package com.velnenor.cs.device.io.gfi;

import com.velnenor.cs.osdeviceservice.api.VidPid;

/**
 * GFI constants
 */
public class GFIConstants {
    /**
     * Protocol value for during registration
     */
    public static final String PROTOCOL_GFI = "PROTOCOL_GFI";

    /**
     * Identification for the gfi service. Is expected to be Identification gfi.
     */
    public static final String IDENTIFICATION_GFI = "IDENTIFICATION_GFI";

    /**
     * Handshake byte value 0x42; the constant is boxed as Byte, so compare by value rather than by
     * reference.
     */
    public static final Byte HANDSHAKE_BYTE_0x42 = 0x42;

    /**
     * The key referring to the HW Platform of GFI devices.
     */
    public static final String HW_PLATFORM_GFI = "HW_PLATFORM_GFI";

    /**
     * VID/PID vendor ids/product ids for GFI devices.
     */
    public static final VidPid[] GFI_VIDPIDS = {
            new VidPid(0xFCE, 0xF165),
    };

    /**
     * Private constructor so this holder of constants is never instantiated.
     */
    private GFIConstants() {
    }
}

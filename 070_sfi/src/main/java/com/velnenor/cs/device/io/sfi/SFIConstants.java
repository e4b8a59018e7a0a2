/*
 * Holds string keys for the SFI platform, protocol and identification services, plus the
 * vendor/product ID pairs the activator registers configurations for. The private constructor
 * prevents instantiation.
 */
package com.velnenor.cs.device.io.sfi;

import com.velnenor.cs.osdeviceservice.api.VidPid;

/**
 * Collection of constants in SFI
 */
public class SFIConstants {

    private SFIConstants() {
    }

    public static final String HW_PLATFORM_SFI = "HW_PLATFORM_SFI";

    public static final String PROTOCOL_SFI = "PROTOCOL_SFI";

    public static final String IDENTIFICATION_SFI = "IDENTIFICATION_SFI";

    public static final VidPid[] SFI_VIDPIDS = {
        new VidPid(0xfce, 0xa147),
        new VidPid(0xfce, 0xf147)
    };

}

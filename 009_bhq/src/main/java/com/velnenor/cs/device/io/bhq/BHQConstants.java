/*
 * Holds the string keys and the USB vendor/product IDs for the BHQ device domain; the private
 * constructor prevents instances.
 */
package com.velnenor.cs.device.io.bhq;

import com.velnenor.cs.osdeviceservice.api.VidPid;

/**
 * Defines constants for the BHQ device domain
 */
public class BHQConstants {

    public static final String HW_PLATFORM_BHQ = "HW_PLATFORM_BHQ";

    public static final String PROTOCOL_BHQ = "PROTOCOL_BHQ";

    public static final String IDENTIFICATION_BHQ = "IDENTIFICATION_BHQ";

    /**
     * The single pair that Activator registers a configuration for.
     */
    public static final VidPid[] BHQ_VIDPIDS = new VidPid[] { new VidPid(0xfce,
            0x9128) };

    private BHQConstants() {
        // noop
    }

}

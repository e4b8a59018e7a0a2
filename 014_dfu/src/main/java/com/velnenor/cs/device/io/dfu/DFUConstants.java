/*
 * Holds shared string keys for DFU hardware platforms, protocol and identification, plus the USB
 * vendor/product pairs the bundle activator registers.
 */
package com.velnenor.cs.device.io.dfu;

import com.velnenor.cs.osdeviceservice.api.VidPid;

public class DFUConstants
{
    public static final String HW_PLATFORM_DFU_STM_J2 = "HW_PLATFORM_DFU_STM_J2";
    public static final String HW_PLATFORM_DFU_STM32F437xx = "HW_PLATFORM_DFU_STM32F437xx";

    public static final String PROTOCOL_DFU = "PROTOCOL_DFU";

    public static final String IDENTIFICATION_DFU = "IDENTIFICATION_DFU";

    /**
     * Each pair listed here gets its own device config service at bundle start.
     */
    public static final VidPid[] DFU_VIDPIDS = new VidPid[]{new VidPid(0xfce, 0xf0fa)};

    private DFUConstants()
    {
    }
}

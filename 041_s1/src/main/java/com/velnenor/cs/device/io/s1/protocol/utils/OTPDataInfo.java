package com.velnenor.cs.device.io.s1.protocol.utils;

/**
 * Read-only view of the hardware revision held in OTP data.
 */
public interface OTPDataInfo {

    /**
     * Fetch hardware revision number from OTP data
     *
     * @return hardware revision number
     */
    public String getHardwareRevisionNumber();
}

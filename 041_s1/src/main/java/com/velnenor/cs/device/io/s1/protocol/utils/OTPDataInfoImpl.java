/*
 * Derives a hardware revision number from OTP data given as a hex string, which must be non-null
 * and non-empty.
 */
package com.velnenor.cs.device.io.s1.protocol.utils;

import com.velnenor.cs.generic.bytes.ByteUtils;

import java.util.Locale;

public class OTPDataInfoImpl implements OTPDataInfo
{

    private String aOTPData;

    public OTPDataInfoImpl(String pOTPData)
    {
        if (pOTPData == null || pOTPData.length() == 0)
        {
            throw new IllegalArgumentException("OTP data not available");
        }
        aOTPData = pOTPData.toUpperCase(Locale.ENGLISH);
    }

    @Override
    public String getHardwareRevisionNumber()
    {
        // If decoding gives null or fewer than three 4-byte words, the result stays 0 and "0" is
        // returned.
        byte[] vOTPData = ByteUtils.decodeHex(aOTPData);
        long vHWRevsionNumber = 0;

        long vConfFuse1 = 0;
        long vConfFuse2 = 0;

        if (vOTPData != null)
        {
            byte[][] vSplit = ByteUtils.splitByteArray(vOTPData, 4);
            if (vSplit != null && vSplit.length > 2)
            {
                // ConfFuse1 is the 2nd four byte sequence
                vConfFuse1 = ByteUtils.bytesToLong(vSplit[1], true);
                // ConfFuse2 is the 3rd four byte sequence
                vConfFuse2 = ByteUtils.bytesToLong(vSplit[2], true);
                // The low 14 bits of the third word become the upper bits, and bits 26 to 31 of
                // the second word become the low six. A second word of 0xFC000000 and a third word
                // of 0x1 give (1 << 6) | 0x3F = 0x7F, returned as lowercase "7f".
                vHWRevsionNumber = ((vConfFuse2 & 0x00003fff) << 6)
                        | ((vConfFuse1 & 0xfc000000) >> 26);
            }
        }
        return Long.toHexString(vHWRevsionNumber);
    }
}

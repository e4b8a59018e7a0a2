/*
 * Turns IMEI strings from the device into the form callers use. The EROM value passes through
 * unchanged. The loader value is either returned as is or, when pAlter is set, reordered in
 * two-character groups.
 */
package com.velnenor.cs.device.io.s1.protocol.utils;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

class ImeiUtils
{
    private ImeiUtils()
    {

    }

    static String decodeEromImei(String pEromImei)
    {
        // Can be returned directly from EROM mode.
        return pEromImei;
    }

    /**
     * Null input gives null even when pAlter is set. With pAlter false, the string is returned
     * untouched.
     */
    static String decodeLoaderImei(String pLoaderImei, boolean pAlter) throws ProtocolException
    {
        String vPlaintextImei = null;
        if (pLoaderImei != null)
        {
            if (pAlter)
            {
                StringBuilder vPlaintextImeiBuilder = new StringBuilder();
                // With 16 characters, the four pairs in each 8-character half are reversed, so
                // "0123456789ABCDEF" becomes "67452301EFCDAB89".
                if (pLoaderImei.length() == 16)
                {
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(6, 8));
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(4, 6));
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(2, 4));
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(0, 2));
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(14, 16));
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(12, 14));
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(10, 12));
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(8, 10));
                }
                else if (pLoaderImei.length() == 14)
                {
                    // With 14 characters, the first eight keep the same pair reversal and the last
                    // three pairs are reversed, so "0123456789ABCD" becomes "67452301CDAB89".
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(6, 8));
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(4, 6));
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(2, 4));
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(0, 2));
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(12, 14));
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(10, 12));
                    vPlaintextImeiBuilder.append(pLoaderImei.substring(8, 10));
                }
                else
                {
                    // Only the character count is checked, not whether the characters are digits.
                    // Any other length fails here.
                    throw new ProtocolException("IMEI must be 14 or 16 digits");
                }
                vPlaintextImei = vPlaintextImeiBuilder.toString();
            }
            else
            {
                vPlaintextImei = pLoaderImei;
            }
        }
        return vPlaintextImei;
    }
}

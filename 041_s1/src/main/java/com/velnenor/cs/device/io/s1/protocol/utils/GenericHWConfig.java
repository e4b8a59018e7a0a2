/*
 * Reads a hardware-configuration string made of comma-separated entries of the form NAME:AID:SEC.
 * For a given name it answers with the AID field, the SEC field, or whether one bit of SEC, read
 * as hexadecimal, is set. The data is upper-cased once in the constructor and the name is
 * upper-cased in getAID and getSEC, so lookups ignore case. Each AID, SEC or bit query rescans the
 * string through getValue, and nothing is cached.
 */
package com.velnenor.cs.device.io.s1.protocol.utils;

import java.util.Locale;

public class GenericHWConfig implements HWConfig
{
    /**
     * A colon separates the fields inside an entry and a comma separates entries.
     */
    private static final String KEY_VALUE_DELIM = ":";
    private static final String TUPLE_DELIM = ",";

    private String aHWConfigData = null;
    private String aVersion = null;

    /**
     * Specifies the flash related fuse.
     */
    private static final int FLASH_FUSE = 1 << 4;

    /**
     * Specifies the RAM related fuse.
     */
    private static final int RAM_FUSE = 1 << 3;

    /**
     * Specifies the LIVE related fuse.
     */
    private static final int LIVE_FUSE = 1 << 1;

    /**
     * Specifies the TEST related fuse.
     */
    private static final int TEST_FUSE = 1 << 2;

    /**
     * Specifies the enforce-signature related fuse.
     */
    private static final int ENFORCE_SIGNATURE_FUSE = 1 << 0;

    /**
     * Rejects null or empty data and null or empty version. Upper-casing with Locale.ENGLISH keeps
     * the result independent of the default locale, whose case rules could otherwise change
     * letters in names.
     */
    public GenericHWConfig(String pHWConfigData, String pVersion)
    {
        if (pHWConfigData == null || pHWConfigData.length() == 0)
        {
            throw new IllegalArgumentException("HW Config data not available");
        }

        if (pVersion == null || pVersion.length() == 0)
        {
            throw new IllegalArgumentException("HW Config version not available");
        }
        aHWConfigData = pHWConfigData.toUpperCase(Locale.ENGLISH);
        aVersion = pVersion;
    }

    @Override
    public String getVersion()
    {
        return aVersion;
    }

    @Override
    public String getAID(String pCN)
    {
        return (getValue(pCN.toUpperCase(Locale.ENGLISH)) == null) ? null : getValue(pCN.toUpperCase(Locale.ENGLISH))[0];
    }

    @Override
    public String getSEC(String pCN)
    {
        return (getValue(pCN.toUpperCase(Locale.ENGLISH)) == null) ? null : getValue(pCN.toUpperCase(Locale.ENGLISH))[1];
    }

    /**
     * Each bit test parses SEC as hex and masks one fuse bit. An absent name makes getSEC return
     * null, and Integer.parseInt then throws NumberFormatException, as it does for non-hex SEC.
     * For SEC "03", enforce-signature and live are true while test, RAM and flash are false.
     */
    @Override
    public boolean isSecEnforceSignatureBitSet(String pCN)
    {
        if ((Integer.parseInt(getSEC(pCN), 16) & ENFORCE_SIGNATURE_FUSE) == ENFORCE_SIGNATURE_FUSE)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSecLiveBitSet(String pCN)
    {
        if ((Integer.parseInt(getSEC(pCN), 16) & LIVE_FUSE) == LIVE_FUSE)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSecTestBitSet(String pCN)
    {
        if ((Integer.parseInt(getSEC(pCN), 16) & TEST_FUSE) == TEST_FUSE)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSecRAMBitSet(String pCN)
    {
        if ((Integer.parseInt(getSEC(pCN), 16) & RAM_FUSE) == RAM_FUSE)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSecFlashBitSet(String pCN)
    {
        if ((Integer.parseInt(getSEC(pCN), 16) & FLASH_FUSE) == FLASH_FUSE)
        {
            return true;
        }
        return false;
    }

    /**
     * Expects a name that is already upper-cased, since it does not convert its argument. Returns
     * {AID, SEC}, or null when the name or either colon is missing.
     */
    String[] getValue(String pCN)
    {
        // The name is matched as a whole key: at the start of the data or after a comma, and
        // followed by a colon.
        int vCNIndex = aHWConfigData.startsWith(pCN + KEY_VALUE_DELIM) ? 0
                : aHWConfigData.indexOf(TUPLE_DELIM + pCN + KEY_VALUE_DELIM);
        if (vCNIndex == -1)
        {
            return null;
        }

        // Example with data "ABC:0001:1F,XYZ:0002:03" and name XYZ: the match is at 11 (the
        // comma), the first colon after it is at 15 and the next at 20, so AID is characters 16 to
        // 19, "0002".
        int vAIDValueStartIndex = aHWConfigData.indexOf(KEY_VALUE_DELIM, vCNIndex);
        if (vAIDValueStartIndex == -1)
        {
            return null;
        }

        int vAIDValueEndIndex = aHWConfigData.indexOf(KEY_VALUE_DELIM, vAIDValueStartIndex + 1);
        if (vAIDValueEndIndex == -1)
        {
            return null;
        }

        int vSECValueStartIndex = vAIDValueEndIndex;
        // SEC runs from after the second colon to the next comma, or to the end of the data for
        // the last entry. In the example no comma follows, so the end is the length 23 and SEC is
        // "03".
        int vSECValueEndIndex = aHWConfigData.indexOf(TUPLE_DELIM, vSECValueStartIndex);
        if (vSECValueEndIndex == -1)
        {
            vSECValueEndIndex = aHWConfigData.length();
        }

        String vAIDValue = aHWConfigData.substring(vAIDValueStartIndex + 1, vAIDValueEndIndex);
        String vSECValue = aHWConfigData.substring(vSECValueStartIndex + 1, vSECValueEndIndex);
        return new String[] { vAIDValue, vSECValue };
    }
}

/*
 * Maps a public-key hash string to a short readable label through a fixed table filled once in the
 * static block. getReadableValue strips a leading "0x" via getFormattedValue before the lookup. If
 * that fails it tries a zero check, and otherwise logs a warning and returns "Undefined".
 */
package com.velnenor.cs.device.io.s1.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.s1.protocol.logging.S1ProtocolErrorCodes;

import java.util.Hashtable;

public class PublicKeyHashValueUtils
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Returned for any hash that neither matches the table nor parses as zero.
     */
    public static final String READABLE_UNDEFINED = "Undefined";

    private static final String READABLE_GP = "GP";
    private static final String READABLE_HS_SEMC = "HS SEMC";
    private static final String READABLE_HS_TI = "HS TI";
    private static final String READABLE_EMU = "EMU";

    private static final String GP_HASH_1 = "00000000000000000000000000000000";

    private static final String LOCOSTO_HS_SEMC_HASH_1 = "E2F291A2DD11C93C519B8972141E1812";

    private static final String NEPTUNE_HS_SEMC_HASH_1 = "7E02A572F828DE7D80EB85CBAD1C3439";
    private static final String NEPTUNE_HS_TI_HASH_1 = "1A115F1964A8439567E1774E23AB9672";

    private static final String OMAP3430_HS_SEMC_HASH_1 = "367D1BA6B0721D40E7C66640876A211C0F9207B2";
    private static final String OMAP3430_HS_TI_HASH_1 = "6A3E476D1AE07004811060523B058B12E00E4974";

    /**
     * Keys are upper-case hex strings with no prefix. Lookup is exact, so lower-case hex or a "0X"
     * prefix finds no entry.
     */
    private static final Hashtable<String, String> aReadableValuesTable = new Hashtable<String, String>();

    static
    {
        aReadableValuesTable.put(GP_HASH_1, READABLE_GP);
        aReadableValuesTable.put(LOCOSTO_HS_SEMC_HASH_1, READABLE_HS_SEMC);
        aReadableValuesTable.put(NEPTUNE_HS_SEMC_HASH_1, READABLE_HS_SEMC);
        aReadableValuesTable.put(NEPTUNE_HS_TI_HASH_1, READABLE_HS_TI);
        aReadableValuesTable.put(OMAP3430_HS_SEMC_HASH_1, READABLE_HS_SEMC);
        aReadableValuesTable.put(OMAP3430_HS_TI_HASH_1, READABLE_EMU);
    }

    private PublicKeyHashValueUtils()
    {
    }

    /**
     * The null check is needed because Hashtable.get throws on a null key. A null hash then
     * reaches the zero check, where Integer.parseInt(null) throws NumberFormatException, so null
     * ends in the warning and "Undefined".
     */
    public static String getReadableValue(String pPublicKeyHashValue)
    {

        // If hash value starts with 0x, remove it.
        String vReadableValue = pPublicKeyHashValue == null ? null : aReadableValuesTable.get(getFormattedValue(pPublicKeyHashValue));

        if (vReadableValue == null || vReadableValue.length() == 0)
        {
            // Check if the hash is just 0
            try
            {
                // Catches zero forms the table lacks: after the prefix is removed, "0", "0x0" or
                // "000" parse as decimal 0 and give READABLE_GP. Hex text or numbers beyond int
                // range throw and fall through.
                if (Integer.parseInt(getFormattedValue(pPublicKeyHashValue)) == 0)
                {
                    return READABLE_GP;
                }
            }
            catch (NumberFormatException e)
            {
                // Do nothing.
            }

            aLogger.warn(S1ProtocolErrorCodes.EC_F6_000,
                    "Can not map hash key " + pPublicKeyHashValue +
                    " to readable value. Value Undefined will be returned.");

            vReadableValue = READABLE_UNDEFINED;
        }

        return vReadableValue;
    }

    /**
     * Only a lower-case "0x" is removed, and null passes through unchanged.
     */
    private static String getFormattedValue(String pPublicKeyHashValue)
    {
        String vFormattedValue = null;

        if (pPublicKeyHashValue != null && pPublicKeyHashValue.startsWith("0x"))
        {
            vFormattedValue = pPublicKeyHashValue.substring(2);
        }
        else
        {
            vFormattedValue = pPublicKeyHashValue;
        }

        return vFormattedValue;
    }
}

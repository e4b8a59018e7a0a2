package com.velnenor.cs.device.io.dfu.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.dfu.protocol.logging.DFUProtocolErrorCodes;

/**
 * This class parses a string with identifiers where values are given with keys.
 * Example identifier_string = "SERIAL,ABC123;MODEL,0x1234;SOFTWARE_ID,abc;SOFTWARE_VERSION,2.3;";
 *
 * The delimiter between key and values and tuples are expected to be ',' and ';' respectively.
 *
 * The class holds an enum of defined identifier keys.
 */

public class DFUIdentifierParser {

    /** The logger for this class. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The delimiter for separation of identifier keys and their values, by default KEY,VALUE.  */
    protected static String KEY_VALUE_DELIM = ",";
    /** This delimiter separates different identifiers. By default each identifier tuple is written KEY,VALUE;KEY,VALUE; */
    protected static String TUPLE_DELIM = ";";

    public enum IDENTIFIER_KEY {
        HW_PLATFORM,
        SERIAL,
        MODEL,
        SOFTWARE_ID,
        SOFTWARE_VERSION,
        BOOT_SW_ID,
        BOOT_SW_VERSION,
        CDF_ID,
        CDF_VERSION,
        FS_ID,
        FS_VERSION,
    }

    /**
     * Only static helpers; not meant to be instantiated.
     */
    private DFUIdentifierParser() {

    }

    /**
     * Returns the value for the specific key in the identifier string.
     * @param anIdentifierString the identifier string.
     * @param aKey the key for which to return the value.
     * @return the value, or an empty string if it could not be found.
     */
    public static String getValue(final String anIdentifierString, final IDENTIFIER_KEY aKey) {

        String key = aKey.toString();

        // The key is matched as a plain substring, so the first occurrence wins; SOFTWARE_ID also
        // matches inside BOOT_SW_ID only if spelled the same, and any key text found inside an
        // earlier value is taken as the key.
        int key_index = anIdentifierString.indexOf(key);
        if (key_index == -1) {
            aLogger.warn(DFUProtocolErrorCodes.EC_D5_000, "Did not find key: " + key);
            return "";
        }

        // Searching from the key start, not its end, relies on keys never containing the value
        // delimiter.
        int value_delim_index = anIdentifierString.indexOf(KEY_VALUE_DELIM, key_index);
        if (value_delim_index == -1) {
            aLogger.error(DFUProtocolErrorCodes.EC_D5_001, "Did not find value delimiter after key: " + key);
            return "";
        }

        // The value ends at the first tuple delimiter after the key's value delimiter; a value
        // containing ';' is cut short.
        int tuple_delim_index = anIdentifierString.indexOf(TUPLE_DELIM, value_delim_index);
        if (tuple_delim_index == -1) {
            aLogger.error(DFUProtocolErrorCodes.EC_D5_002, "Did not find tuple delimiter key: " + key);
            return "";
        }

        // For "MODEL,0x1234;" the value runs from after ',' to before ';', giving "0x1234";
        // "KEY,;" gives an empty string.
        return anIdentifierString.substring(value_delim_index + 1, tuple_delim_index);
    }
}

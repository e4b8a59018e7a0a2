package com.velnenor.cs.device.io.bhq.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.bhq.protocol.logging.BHQProtocolErrorCodes;

/**
 * Parser for the get info string fetched from BHQ.
 */
public class BHQGetInfoParser {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Each pair has the form key,value; and pairs follow each other.
     */
    private static String KEY_VALUE_DELIM = ",";
    private static String TUPLE_DELIM = ";";

    /**
     * Gets the value of a certain key from a response from BHQ. The
     * key-value pairs are separated by {@link #KEY_VALUE_DELIM} and each
     * key-value pair is separated by {@link #TUPLE_DELIM} so the format
     * should be:
     * <pre>{my key}{@link #KEY_VALUE_DELIM}{my value}{@link #TUPLE_DELIM}</pre>
     * This can be repeated for several key-value pairs. If any piece is
     * not found in the string an error will be logged and an empty string
     * will be returned.
     *
     * @param infoString The string from BHQ to parse.
     * @param key The key to extract the value for.
     * @return The value, or an empty string if it can't be found.
     */
    public static String getInfoString(String infoString, GET_INFO key) {
        String keyString = key.toString();

        // A plain substring search, so a key contained in another key or in a value can match the
        // wrong place; the first occurrence wins.
        int keyStart = infoString.indexOf(keyString);
        int keyEnd = infoString.indexOf(KEY_VALUE_DELIM, keyStart);
        int tupleEnd1 = infoString.indexOf(TUPLE_DELIM, keyStart);
        // Searched from the comma, so the value runs up to the first semicolon after it. When
        // keyStart is -1 these searches start at the beginning of the string, but their results
        // are then ignored.
        int tupleEnd2 = infoString.indexOf(TUPLE_DELIM, keyEnd);
        String returnString = "";

        if (keyStart == -1) {
            aLogger.warn(BHQProtocolErrorCodes.EC_F9_A00, "Did not find key: " + keyString);
        } else if (tupleEnd2 == -1) {
            aLogger.error(BHQProtocolErrorCodes.EC_F9_A02, "Did not find tuple delimiter key: " + keyString);
        } else if (keyEnd == -1 || keyEnd > tupleEnd1) {
            aLogger.error(BHQProtocolErrorCodes.EC_F9_A01, "Did not find value delimiter after key: " + keyString);
        } else {
            returnString = infoString.substring(keyEnd + 1, tupleEnd2);
        }
        return returnString;
    }

    /**
     * Gets the software version for BHQ, which is the last part of the
     * software version value when split on underscores.
     *
     * @param infoString The string from BHQ to parse.
     * @return The software version.
     */
    public static String getSoftwareVersion(String infoString) {
        String[] parsedString = getInfoString(infoString, GET_INFO.SOFTWARE_VERSION).split("_");
        // With no underscore, or an empty value, the whole value is returned; split never yields
        // an empty array here.
        return parsedString[parsedString.length - 1];
    }

    /**
     * This is a list of keys in the get info response from BHQ.
     */
    public enum GET_INFO {
        /**
         * The key for imei.
         */
        IMEI,
        /**
         * The key for customization version.
         */
        CUSTOMIZATION_VERSION,
        /**
         * The key for the customization variant.
         */
        CUSTOMIZATION_VARIANT,
        /**
         * The key for the customization id.
         */
        CUSTOMIZATION_ID,
        /**
         * The key for the device model.
         */
        MODEL,
        /**
         * The key for the software id.
         */
        SOFTWARE_ID,
        /**
         * The key for the software version. Parsed by getSoftwareVersion.
         */
        SOFTWARE_VERSION,
        /**
         * The key to get the BHQ version.
         */
        BHQ_DLL_VERSION,
        /**
         * The key for Simlock status.
         */
        SIMLOCK_STATUS,
        /**
         * The key for security mode.
         */
        SECURITY_MODE;

    }

}

package com.velnenor.cs.device.io.sfi.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.sfi.protocol.logging.SFIProtocolErrorCodes;

/**
 * Helper class containing static methods for SFI "Get Info" commands.
 */
public class SFIGetInfoParser {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static String KEY_VALUE_DELIM = ",";
    private static String TUPLE_DELIM     = ";";

    /**
     * Do not need to instantiate this helper class
     */
    private SFIGetInfoParser() {
        super();
    }

    /** The supported "get info" commands */
    public enum GET_INFO {
        IMEI,
        MODEL,
        SECURITY_MODE,
        CUSTOMIZATION_VERSION,
        CUSTOMIZATION_ID,
        SOFTWARE_ID,
        SOFTWARE_VERSION
    };

    /**
     * Retrieves information from a Get Info string.
     * @param theStringToParse The Get Info string to parse.
     * @param theGetInfo The "get info" type to find.
     * @return The parsed Get Info string.
     */
    public static String getInfoString(String theStringToParse, GET_INFO theGetInfo) {
        String retValue = "";

        String key = theGetInfo.toString();

        //Get key first
        int keyIndex = theStringToParse.indexOf(key);

        if (keyIndex == -1) {
            aLogger.warn(SFIProtocolErrorCodes.EC_F9_B00, "Did not find key: " + key);
        } else {
            //Get delim following key
            int delimIndex = theStringToParse.indexOf(KEY_VALUE_DELIM, keyIndex);

            if (delimIndex == -1) {
                aLogger.error(SFIProtocolErrorCodes.EC_F9_B01, "Did not find value delimiter after key: " + key);
            } else {
                //Get delim around value
                int tupleEndIndex = theStringToParse.indexOf(TUPLE_DELIM, delimIndex);

                if (tupleEndIndex == -1) {
                    aLogger.error(SFIProtocolErrorCodes.EC_F9_B02, "Did not find tuple delimiter key: " + key);
                } else {
                    // The substring runs from just after the comma up to the semicolon; an empty
                    // value gives "", and every failure above also gives "".
                    retValue = theStringToParse.substring(delimIndex + 1, tupleEndIndex);
                }
            }
        }

        return retValue;
    }
}

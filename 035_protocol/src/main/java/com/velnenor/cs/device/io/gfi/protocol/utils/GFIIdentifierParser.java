package com.velnenor.cs.device.io.gfi.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.gfi.protocol.logging.GFIErrorCodes;

/**
 * This class parses the identifier string received from GET_IDENTIFIERS command.
 *
 */
public class GFIIdentifierParser {
	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	private static String KEY_VALUE_DELIM;
	private static String TUPLE_DELIM;

	static {
		KEY_VALUE_DELIM = ",";
		TUPLE_DELIM = ";";
	}

	private GFIIdentifierParser() {
		//Don't instantiate this class!
	}

	/**
	 * Retrieve an identifier from the identifier string.
	 *
	 * @param idString the identifier string, from GET_IDENTIFIERS
	 * @param key the name of the identifier.
	 * @return the value of the identifier or empty string
	 */
	public static String getIdentifier(String idString, String key)
	{
		// Matches the key only at the start of a tuple and followed by the key/value delimiter,
		// so "hwid" does not match inside "xhwid" or inside a value.
		int keyPos = -1;
		for (int p = 0; p <= idString.length(); ) {
			if (idString.startsWith(key + KEY_VALUE_DELIM, p)) {
				keyPos = p;
				break;
			}
			int next = idString.indexOf(TUPLE_DELIM, p);
			if (next == -1) {
				break;
			}
			p = next + 1;
		}
	    if (keyPos == -1) {
	    	aLogger.warn(GFIErrorCodes.EC_F9_C00, "Did not find key: " + key);
	    	return "";
		}
		int keyEnd = idString.indexOf(KEY_VALUE_DELIM, keyPos);
		if (keyEnd == -1) {
			aLogger.error(GFIErrorCodes.EC_F9_C01,
					"Did not find value delimiter after key: " + key);
			return "";
		}
		int valEnd = idString.indexOf(TUPLE_DELIM, keyEnd);
		if (valEnd == -1) {
			aLogger.error(GFIErrorCodes.EC_F9_C02,
					"Did not find tuple delimiter key: " + key);
			return "";
		}
		// Format is key,value; so for "model,X10;" the key "model" yields "X10". A value that
		// contains a comma keeps that comma.
		return idString.substring(keyEnd + 1, valEnd);
	}
}

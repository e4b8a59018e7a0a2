package com.velnenor.swup.ecs.tracking.impl;

import com.google.common.base.Charsets;
import com.google.common.io.BaseEncoding;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Class for encoding and decoding log data.
 */
public class LogDataCalculator {

    /**
     * Character sets that can be used for encoding and decoding log data.
     */
    public enum CharsetsEnum {
        /** Indicates that UTF-8 charset should be used. */
        UTF8(Charsets.UTF_8),
        /** Indicates that UTF-16 charset should be used. */
        UTF16(Charsets.UTF_16),
        /** Indicates that US-ASCII charset should be used. */
        US_ASCII(Charsets.US_ASCII),
        /** Indicates that ISO-8859-1 charset should be used. */
        ISO_8859_1(Charsets.ISO_8859_1);

        private final Charset aCharset;

        CharsetsEnum(Charset charset) {
            aCharset = charset;
        }

        private Charset getCharset() {
            return aCharset;
        }
    }

    /**
     * Encodes LogRepresentation list to Base64.
     * @param aRepresentation LogsRepresentation to encode
     * @param aCharsetsEnum value indicating what charset was use for encoding
     * @return encoded LogsRepresentation object
     */
    public static ExecutionInfoRepresentation.LogsRepresentation encodeListToBase64(
            ExecutionInfoRepresentation.LogsRepresentation aRepresentation,
            CharsetsEnum aCharsetsEnum) {
        // The representation is changed in place and the same object is returned; a null input
        // returns null.
        if (aRepresentation != null) {
            for (ExecutionInfoRepresentation.LogRepresentation log
                    : (List<ExecutionInfoRepresentation.LogRepresentation>) (List) aRepresentation.getLogs()) {
                // Assigning to the loop variable has no effect on the list; the encoding works
                // only because encodeBase64 changes the log object itself.
                log = encodeBase64(log, aCharsetsEnum);
            }
        }
        return aRepresentation;
    }

    /**
     * Base64 encoder. Encodes data field from LogRepresentation from specified charset format.
     * @param aLog a ,,log'' to encode
     * @param aCharsetsEnum value indicating what charset was use for encoding
     * @return encoded LogRepresentation
     */
    public static ExecutionInfoRepresentation.LogRepresentation encodeBase64(
            ExecutionInfoRepresentation.LogRepresentation aLog,
            CharsetsEnum aCharsetsEnum) {

        // The given log is changed in place, not copied; a null log or null data causes a
        // NullPointerException.
        aLog.setData(encodeDataToBase64(aLog.getData(), aCharsetsEnum));

        return aLog;
    }

    /**
     * Encodes data to Base64.
     * @param aData field to encode
     * @param aCharsetsEnum value indicating what charset was use for encoding
     * @return encoded data
     */
    public static String encodeDataToBase64(String aData,
                                            CharsetsEnum aCharsetsEnum) {
        // The charset decides which bytes are encoded, so decoding must use the same charset to
        // get the text back.
        byte[] bytesToEncode = aData.getBytes(aCharsetsEnum.getCharset());

        return BaseEncoding.base64().encode(bytesToEncode);
    }

    /**
     * Base64 decoder. Decodes data in XML to specified character set format.
     *
     * @param aRepresentation a TrackingRepresentation to decode
     * @param aCharsetsEnum value indicating what charset was use for encoding
     * @return decoded TrackingRepresentation object
     */
    public static TrackingRepresentation decodeDataFromBase64(
            TrackingRepresentation aRepresentation,
            CharsetsEnum aCharsetsEnum) {

        // Every link in this chain must be non-null, or a NullPointerException is thrown.
        List list = aRepresentation.getConnectedDeviceTracking().getExecutionInfo().getLogs().getLogs();
        for (ExecutionInfoRepresentation.LogRepresentation log
                : (List<ExecutionInfoRepresentation.LogRepresentation>) list) {
            // Logs with no data are skipped and stay null.
            if (log.getData() != null) {
                log.setData(decodeDataFromBase64(log.getData(), aCharsetsEnum));
            }
        }
        // The list is the one already held, so setting it again does not change its contents.
        aRepresentation.getConnectedDeviceTracking().getExecutionInfo().getLogs().setLogs(list);

        return aRepresentation;
    }

    /**
     * Decodes data from Base64.
     * @param aData data to decode
     * @param aCharsetsEnum value indicating what charset was use for encoding
     * @return decoded data
     */
    public static String decodeDataFromBase64(String aData,
                                              CharsetsEnum aCharsetsEnum) {
        // An empty string decodes to an empty string without calling the decoder; null input
        // causes a NullPointerException.
        if (!aData.isEmpty()) {
            byte[] decompressedData = BaseEncoding.base64().decode(aData);
            return new String(decompressedData, aCharsetsEnum.getCharset());
        }
        return "";
    }
}

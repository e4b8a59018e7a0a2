package com.velnenor.cs.ma.fc.p2p.message;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.p2p.internal.P2PErrorCodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Encodes and decodes Properties to/from byte representation by calling xml functions of
 * the Properties class
 */
public final class PropertiesCoder {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private PropertiesCoder() {}

    /**
     * Creates a Properties object from the supplied byte array representation
     *
     * @param bytes The bytes to code
     * @return The resulting Properties, empty or partially filled upon error
     */
    public static Properties decodeBytes(byte[] bytes) {
        // A null array throws NullPointerException here rather than giving empty properties.
        return decodeBytes(bytes, bytes.length);
    }

    /**
     * Creates a Properties object from the supplied byte array representation
     *
     * @param bytes The byte buffer to code, partially filled (length says how many bytes that are filled)
     * @param length Length of filled data in the bytes buffer
     * @return The resulting Properties, empty or partially filled upon error
     */
    public static Properties decodeBytes(byte[] bytes, int length) {
        // Only the first length bytes are read, so a reused receive buffer holding older, longer
        // data does not leak into the result.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes, 0, length);
        Properties p = new Properties();
        try {
            // On a parse error the properties already loaded are kept, so callers must check the
            // content themselves.
            p.loadFromXML(byteArrayInputStream);
        } catch (IOException e) {
            aLogger.warn(P2PErrorCodes.EC_B2_009, "Failed to decode from byte representation: " + e.getMessage(), e);
        }
        return p;
    }

    /**
     * Encodes a Properties object to a byte array representation
     *
     * @param p The properties to code
     * @return The resulting byte array or null if failed
     */
    public static byte[] encodeAsBytes(Properties p) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            // UTF-8 output, as loadFromXML on the receiving side expects the XML encoding
            // declaration to match.
            p.storeToXML(result, null, "UTF-8");
            return result.toByteArray();
        } catch (IOException e) {
            aLogger.warn(P2PErrorCodes.EC_B2_00A, "Failed to encode to byte representation: " + e.getMessage(), e);
            // Null return is handled by sendMessage, which then skips sending.
            return null;
        }
    }
}

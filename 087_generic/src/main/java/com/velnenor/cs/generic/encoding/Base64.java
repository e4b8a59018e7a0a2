package com.velnenor.cs.generic.encoding;

/**
 * Base 64 encoding and decoding (RFC 2045 alphabet, with padding).
 */
public final class Base64 {

    private Base64() {
        // Only static methods.
    }

    /**
     * Encodes bytes as base 64, on one line.
     *
     * @param source the bytes to encode
     * @return the base 64 text
     */
    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    /**
     * Decodes base 64 text. Line breaks in the text are skipped.
     *
     * @param s the base 64 text
     * @return the decoded bytes
     */
    public static byte[] decode(String s) {
        return java.util.Base64.getMimeDecoder().decode(s);
    }
}

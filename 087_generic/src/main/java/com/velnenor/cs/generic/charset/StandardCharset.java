package com.velnenor.cs.generic.charset;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * This interface defines various charsets which can be referenced using constants. These ones
 * are JVM charsets that are defined in all implementations and refer to character sets
 * defined by the IANA Character Sets publication.
 *
 */
public interface StandardCharset
{
    /** Seven-bit ASCII, a.k.a. ISO646-US, a.k.a. the Basic Latin block of the Unicode character set.*/
    static final Charset US_ASCII_CHARSET = StandardCharsets.US_ASCII;

    /** ISO Latin Alphabet No. 1, a.k.a. ISO-LATIN-1. */
    static final Charset ISO_8859_1_CHARSET = StandardCharsets.ISO_8859_1;

    /** Eight-bit UCS Transformation Format. */
    static final Charset UTF_8_CHARSET = StandardCharsets.UTF_8;

    /** Sixteen-bit UCS Transformation Format, big-endian byte order. */
    static final Charset UTF_16BE_CHARSET = StandardCharsets.UTF_16BE;

    /** Sixteen-bit UCS Transformation Format, little-endian byte order. */
    static final Charset UTF_16LE_CHARSET = StandardCharsets.UTF_16LE;

    /**
     * Sixteen-bit UCS Transformation Format, byte order identified by an optional byte-order mark.
     * <p>
     * Calling this charset's {@code newEncoder} method causes the byte-order mark to be prepended to
     * the encoded output.
     * <p>
     * When decoding, the {@code UTF-16} decoder accepts both <i>big-endian</i> and <i>little-endian</i>
     * byte order marks. In the absence of a byte-order mark it decodes using <i>big-endian</i> byte
     * order.
     */
    static final Charset UTF_16_CHARSET = StandardCharsets.UTF_16;
}

package com.velnenor.cs.device.io.a2.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the signed header that starts a signed software, signed archive, loader-on-loader or
 * PROTROM file. The header starts with its total length, 4 bytes LSB first, the length field
 * included; the phone checks the signature the rest of the header holds.
 */
public final class SignedSoftwareHeaderUtils {

    /** Logger used by this class. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Size of the length field that starts the header. */
    private static final int LENGTH_FIELD_SIZE = 4;

    /** Headers above this length are refused before anything is allocated. */
    private static final long MAXIMUM_HEADER_LENGTH = 1000000;

    private SignedSoftwareHeaderUtils() {
    }

    /**
     * Reads the header from the stream, which is left at the first byte after it.
     *
     * @param inputStream
     *            the file, at its start
     * @return the whole header, its length field included
     * @throws IOException
     *             when the stream can not be read; a {@link LocalIoException} when the file ends
     *             inside the header or its length is out of range
     */
    public static byte[] readHeaderFromStream(final InputStream inputStream) throws IOException {
        byte[] lengthField = new byte[LENGTH_FIELD_SIZE];
        if (StreamUtils.fillArray(inputStream, lengthField) != LENGTH_FIELD_SIZE) {
            throw fileError("File ends before the length of its signed header.");
        }
        long headerLength = ByteUtils.bytesToInt(lengthField, true) & 0xFFFFFFFFL;
        if (headerLength < LENGTH_FIELD_SIZE || headerLength > MAXIMUM_HEADER_LENGTH) {
            throw fileError("Signed header length out of range: " + headerLength + " byte(s).");
        }

        byte[] rest = new byte[(int) headerLength - LENGTH_FIELD_SIZE];
        if (StreamUtils.fillArray(inputStream, rest) != rest.length) {
            throw fileError("File ends inside its signed header of " + headerLength + " byte(s).");
        }
        return ByteUtils.concatenateByteArrays(lengthField, rest);
    }

    private static LocalIoException fileError(final String message) {
        aLogger.warn(A2ProtocolErrorCodes.EC_F7_026, "Local IO error: " + message);
        return new LocalIoException(message);
    }
}

package com.velnenor.cs.device.io.a2.protocol.command;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract class for application layer commands. This class contains the methods for decoding the command data.
 *
 */
public abstract class ApplicationLayerCommand {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private int aCommand;
    private boolean aResponse;

    /**
     * Constructor.
     *
     * @param aCommand Command ID.
     * @param aResponse determines whether this is a response to a command or not.
     */
    protected ApplicationLayerCommand(final int aCommand, final boolean aResponse) {
        this.aCommand = aCommand;
        this.aResponse = aResponse;
    }

    /**
     * @return Returns the command class id.
     */
    public int getCommand() {
        return aCommand;
    }

    /**
     * @return Returns the whether this is a response or not.
     */
    public boolean isResponse() {
        return aResponse;
    }

    /**
     * Extracts one uint32 from an InputStream.
     *
     * @param aDataInputStream
     *            Input stream containing all data.
     * @return An integer holding uint32 value
     * @throws RemoteErrorException
     *             Thrown in case of inconsistent data sent by Remote Device.
     *
     * @throws IOException
     *             Thrown when low-level IO problems occur related to data transfer.
     */
    protected static long decodeUint32(final InputStream aDataInputStream) throws RemoteErrorException, IOException {
        String errorMessage;

        byte[] typeData = new byte[4];

        int byteCount = StreamUtils.fillArray(aDataInputStream, typeData);
        // A short read means the stream ended; partial values are reported as a remote error, not
        // returned.
        if (byteCount != typeData.length) {
            errorMessage = "Not enough data to read Uint32 when decoding command";

            aLogger.warn(A2ProtocolErrorCodes.EC_F7_031, "A2 protocol violation: " + errorMessage);
            throw new RemoteErrorException(errorMessage);
        }

        // Masking with 0xFFFFFFFFL keeps values with the top bit set positive, e.g. bytes FF FF FF
        // FF give 4294967295 rather than -1.
        long uint32 = ByteUtils.bytesToInt(ByteUtils.getSubByteArray(typeData, 0, typeData.length), true) & 0XFFFFFFFFL;

        return uint32;
    }

    /**
     * Extracts a null terminated UTF-16LE string from an InputStream.
     *
     * @param aInputStream
     *            Input stream containing all data.
     *
     * @return Extracted string.
     *
     * @throws RemoteErrorException
     *             Thrown in case of inconsistent data sent by Remote Device.
     *
     * @throws IOException
     *             Thrown when low-level IO problems occur related to data transfer.
     */
    public static String decodeNullTerminatedUtf16LeString(final InputStream aInputStream) throws IOException, RemoteErrorException {

        final int singleElementLengthInBytes = 2;
        boolean arrayHasEnded = false;
        byte[] singleElementByteArray = new byte[singleElementLengthInBytes];
        ByteArrayOutputStream arrayContent = new ByteArrayOutputStream();

        while (!arrayHasEnded) {
            int readlen = StreamUtils.fillArray(aInputStream, singleElementByteArray);
            String textInfo = "UTF-16LE encoded string not null-terminated as expected.";

            // Stream ended on a character boundary before the two-byte zero terminator was found.
            if (0 == readlen) {
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_032, "A2 protocol violation: " + textInfo);
                throw new RemoteErrorException(textInfo);
            } else if (1 == readlen) {
                textInfo = "UTF-16LE consists of uneven number of bytes.";
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_033, "A2 protocol violation: " + textInfo);
                throw new RemoteErrorException(textInfo);
            } else {
                // Only an aligned pair of zero bytes ends the string; a single zero byte inside a
                // character does not.
                if (0 == singleElementByteArray[0] && 0 == singleElementByteArray[1]) {
                    arrayHasEnded = true;
                } else {
                    // The terminator itself is never added, so an immediate terminator yields an
                    // empty string.
                    arrayContent.write(singleElementByteArray);
                }
            }
        }

        // Decoding happens only after the terminator, so no partial string is returned on error.
        return new String(arrayContent.toByteArray(), "UTF-16LE");
    }
}

/*
 * Decodes the loader version, which the device sends as the whole remaining stream of printable
 * ASCII text. decodeFromStream collects every byte, rejects the reply if any byte falls outside
 * 0x20 to 0x7E, and stores the result as a string; encodeToStream writes it back as ASCII bytes.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Response to the command {@link LoaderVersionRequest}.
 *
 */
public class LoaderVersionResponse
        extends ApplicationLayerCommand
        implements ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private String aLoaderVersion;

    private LoaderVersionResponse(String pLoaderVersion) {
        super(1, true);
        aLoaderVersion = pLoaderVersion;
    }

    /**
     * Get the loader version as a printable string.
     *
     * @return the loader version.
     */
    public String getLoaderVersion() {
        return aLoaderVersion;
    }

    @Override
    public void encodeToStream(OutputStream pOutput) throws IOException {
        // Only decodeFromStream creates instances, so the string holds only printable ASCII and
        // the encoded bytes match those received.
        byte[] lStrBytes = aLoaderVersion.getBytes("US-ASCII");
        pOutput.write(lStrBytes);
    }   //encodeToStream

    public static LoaderVersionResponse decodeFromStream(
            InputStream pInput)
            throws IOException {
        ByteArrayOutputStream lOutputStream = new ByteArrayOutputStream();
        StreamUtils.inputToOutput(pInput, lOutputStream,
                1024,
                false);
        byte[] lStrBytes = lOutputStream.toByteArray();

        // Check if all bytes are printable
        for (int lIndex = 0; lIndex < lStrBytes.length; lIndex++) {
            // Java bytes are signed, so 0x80 to 0xFF read as negative and fail the first test:
            // 0xC3 is -61. Control bytes such as 0x0A fail it too, and 0x7F fails the second.
            if ((lStrBytes[lIndex] < 0x20) || (lStrBytes[lIndex] > 0x7E)) {
                // Not printable, throw error
                String lErrorMessage =
                        "Got a non-ASCII character when decoding loader version.";
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_0CF,
                        "A2 protocol violation: " + lErrorMessage);
                // One bad byte rejects the whole reply; no partial version is kept.
                throw new RemoteErrorException(lErrorMessage);
            }   //if (<non-printable>)
        } //for lIndex

        // Every byte has passed the check, so the ASCII decode maps each byte to one char; an
        // empty reply gives an empty string.
        String lLoaderInfo = new String(lStrBytes, "US-ASCII");

        return new LoaderVersionResponse(lLoaderInfo);
    }   //decodeFromStream

}

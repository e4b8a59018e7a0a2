/*
 * Carries a fixed 12-byte flash statistics block from the device as raw bytes. decodeFromStream
 * reads exactly 12 bytes and wraps them; encodeToStream writes the same array back, so decoding
 * and re-encoding reproduces the block unchanged. The contents are not interpreted here.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Response to the command {@link GetFlashStatisticsRequest}.
 *
 */
public class GetFlashStatisticsResponse
        extends ApplicationLayerCommand
        implements ApplicationLayerCommandNonStreamingInterface {

    /**
     * One logger shared by every instance and by the static decoder.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private byte[] aFlashStatistics;

    private GetFlashStatisticsResponse(byte[] pFlashStatistics) {
        super(78, true);
        aFlashStatistics = pFlashStatistics;
    }

    /**
     * Get the flash statistics.
     *
     * @return the flash statistics.
     */
    public byte[] getFlashStatistics() {
        return aFlashStatistics;
    }

    public static GetFlashStatisticsResponse decodeFromStream(
            InputStream pInput) throws IOException {
        DataInputStream lInput = new DataInputStream(pInput);
        byte[] lFlashStatistics = new byte[12];
        try {
            // readFully blocks until all 12 bytes are in; bytes after them are left unread in the
            // stream.
            lInput.readFully(lFlashStatistics);
        } catch (EOFException e) {
            // We don't have enough data to read
            String lErrorMessage = "Not enough data to read from stream when decoding message";
            // A stream that ends early is logged with its own error code and reported as
            // RemoteErrorException, so callers see a bad device reply rather than a bare
            // EOFException.
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0D2,
                    "A2 protocol violation: " + lErrorMessage);
            throw new RemoteErrorException(lErrorMessage);
        }   //try readFully

        GetFlashStatisticsResponse lReturnValue =
                new GetFlashStatisticsResponse(lFlashStatistics);
        return lReturnValue;
    }   //decodeFromStream

    @Override
    public void encodeToStream(OutputStream pOutput) throws IOException {
        // Writes the stored array as is; its length is 12 when it was created by decodeFromStream.
        pOutput.write(aFlashStatistics);
    }   //encodeToStream

}

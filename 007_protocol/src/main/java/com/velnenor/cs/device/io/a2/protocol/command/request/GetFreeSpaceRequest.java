package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Request whose body is the partition name as UTF-16LE with a two-byte zero terminator. The
 * decoder reverses this format.
 */
public class GetFreeSpaceRequest extends ApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private String aPartition;

    public GetFreeSpaceRequest(String aPartition) {
        super(0x34, false);
        this.aPartition = aPartition;
    }

    /**
     * Decode the application layer command from an InputStream.
     *
     * @param aStream
     *            A stream of bytes that represents the body of the command, i.e.
     *            without the length prefix or header.
     * @return The application layer command.
     * @throws IOException
     *             if decoding failed for any reason.
     */
    public static GetFreeSpaceRequest decodeFromStream(InputStream aStream) throws IOException {
        // Decoding consumes the string up to its terminator, so anything still left in the stream
        // is extra data.
        final String aPartition = decodeNullTerminatedUtf16LeString(aStream);
        // Only the terminated name is allowed. Any byte after the terminator fails decoding.
        if (aStream.read() != -1) {
            final String aMessage = "To much data when decoding command";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_06C,
                    "A2 protocol violation: "+aMessage);
            throw new RemoteErrorException(aMessage);
        }

        return new GetFreeSpaceRequest(aPartition);
    }

    @Override
    public void encodeToStream(OutputStream aStream) throws IOException {
        // encodeToStream and decodeFromStream must keep the same format, so a decoded request
        // re-encodes to the same bytes.
        aStream.write(this.aPartition.getBytes("UTF-16LE"));
        aStream.write(new byte[]{0,0});
    }
}

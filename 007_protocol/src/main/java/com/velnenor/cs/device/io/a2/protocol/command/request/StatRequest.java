/*
 * Models a request that carries one path string. encodeToStream writes the path as UTF-16LE
 * followed by a two-byte zero terminator. decodeFromStream reads a null-terminated UTF-16LE string
 * and fails if any byte follows it.
 */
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

public class StatRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private String aPath;

    public StatRequest(String aPath) {
        super(0x2E, false);
        this.aPath = aPath;
    }

    public static StatRequest decodeFromStream(final InputStream aInputStream) throws IOException {
        final String path = decodeNullTerminatedUtf16LeString(aInputStream);

        // The path must be the entire payload, so any byte after its terminator is reported as a
        // protocol violation.
        if (aInputStream.read() != -1) {
            final String logMessage = "To much data when decoding command";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_08A, "A2 protocol violation: "
                    + logMessage);
            throw new RemoteErrorException(logMessage);
        }
        return new StatRequest(path);
    }

    @Override
    public void encodeToStream(OutputStream aOutputStream) throws IOException {
        // A null path causes a NullPointerException here, since getBytes is called on it directly.
        aOutputStream.write(aPath.getBytes("UTF-16LE"));
        // Two zero bytes form one UTF-16 null code unit, which ends the string; for example, "a"
        // goes out as 61 00 00 00.
        final byte[] zero = new byte[2];
        aOutputStream.write(zero);

    }
}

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
 * This command create a directory.
 */
public class MakeDirectoryRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The name of the directory to create */
    private String aDirectoryName;

    /**
     * Create command.
     *
     * @param aDirectoryName the name of the directory to create
     */
    public MakeDirectoryRequest(String aDirectoryName) {
        // Command code 40. The payload is the directory name only.
        super(40, false);

        this.aDirectoryName = aDirectoryName;
    }

    /**
     * Decode a command from stream.
     *
     * @param aParentInputStream the stream where the command is transported over
     * @return the decoded command
     * @throws IOException in case there was some problems on the stream
     * @throws RemoteErrorException in case there is too much data
     */
    public static MakeDirectoryRequest decodeFromStream(InputStream aParentInputStream)
            throws IOException {
        String lDirectoryName;

        /*
         * Note: Since this is the target side we cannot be sure the length of the 'string.' There
         * is always the possibility of not having it enough data we are expecting
         */
        lDirectoryName =
                decodeNullTerminatedUtf16LeString(aParentInputStream);

        // The name must be the whole payload. Any byte left after the terminator means a malformed
        // request, so it is rejected rather than ignored.
        if (aParentInputStream.read() != -1) {
            String lText = "To much data when decoding command";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_06D, lText);
            throw new RemoteErrorException(lText);
        }

        return new MakeDirectoryRequest(lDirectoryName);
    }

    /** {@inheritDoc} */
    @Override
    public void encodeToStream(OutputStream aParentOutputStream) throws IOException {
        // The name is written as UTF-16LE with two zero bytes after it. For example, "ab" becomes
        // 61 00 62 00 00 00, which is the form decodeFromStream expects.
        aParentOutputStream.write(aDirectoryName.getBytes("UTF-16LE"));
        aParentOutputStream.write(new byte[2]); // NULL terminate directory name
    }
}

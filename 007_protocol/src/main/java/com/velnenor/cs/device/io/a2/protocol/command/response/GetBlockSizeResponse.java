package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The implementation of a A2 command for GetBlockSize
 *
 */
public class GetBlockSizeResponse extends ApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private long aBlockSize;

    /**
     * Create a GetBlockSize command with message.
     *
     * @param blockSize
     *         The block size
     * @throws ProtocolException
     *         if the block size is negative
     */
    private GetBlockSizeResponse(long blockSize) throws ProtocolException {
        // 73 is the command id this response is tied to.
        super(73, true);

        // decodeFromStream masks the value to an unsigned 32-bit number, so a negative size could
        // only come from a direct caller.
        if(blockSize < 0) {
            // In theory this may not happen in a correct Java program, but you never know..
            String info = "BlockSize is negative: " + blockSize;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0D4, "A2 protocol violation: " + info);
            throw new ProtocolException(info);
        }

        this.aBlockSize = blockSize;
    }

    /**
     * Get the block size
     *
     * @return The block size
     */
    public long getBlockSize() {
        return this.aBlockSize;
    }

    /**
     * Write GetBlockSize to stream
     *
     * @param out
     *         The stream to write
     * @throws IOException
     *         if there is a IOException
     */
    public void encodeToStream(OutputStream out) throws IOException {
        // This casts back to int and writes 4 bytes. Sizes from 0x80000000 to 0xFFFFFFFF keep
        // their bit pattern when written, so they round-trip with the unsigned decode.
        out.write(ByteUtils.intToBytes((int) this.aBlockSize, 4, true));
    }

    /**
     * Read GetBlockSize from stream
     *
     * @param in
     *         The stream to read from
     * @return the decoded GetBlockSize object
     * @throws IOException
     *         if there is a IOException
     */
    public static GetBlockSizeResponse decodeFromStream(InputStream in) throws IOException {
        DataInputStream dataIn = new DataInputStream(in);

        byte[] blockSizeRaw = new byte[4];
        try {
            // Exactly 4 bytes are required. readFully throws EOFException on a short body, and
            // that is turned into a remote error. Any bytes after the first 4 are ignored.
            dataIn.readFully(blockSizeRaw);
        } catch(EOFException e) {
            String info = "Not enough data to read from stream when decoding message";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0D3, "A2 protocol violation: " + info);
            throw new RemoteErrorException(info);
        }

        // The 4 bytes are combined as a signed int and then widened with a mask. For example,
        // bytes FF FF FF FF give 4294967295 rather than -1.
        long blockSize = (ByteUtils.bytesToInt(ByteUtils.getSubByteArray(blockSizeRaw, 0, blockSizeRaw.length), true)) & 0xFFFFFFFFL;

        return new GetBlockSizeResponse(blockSize);
    }
}

package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A request to open a partition of the trim area.
 */
public class OpenTaRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The trim data partition */
    public static final byte PARTITION_TRIM_DATA = 0x01;

    /** The miscellaneous data partition */
    public static final byte PARTITION_MISCELLANEOUS_DATA = 0x02;

    /** The partition number we want to access */
    private byte aPartition;


    /**
     * Creates an open TA request with the specified partition.
     *
     * @throws ProtocolException if the partition byte is invalid
     */
    public OpenTaRequest(byte aPartition) throws ProtocolException {
        super(61, false);

        // The partition must be PARTITION_TRIM_DATA or PARTITION_MISCELLANEOUS_DATA. Because byte
        // is signed, a value such as 0xFF (-1) or 0 is below PARTITION_TRIM_DATA and passes this
        // check.
        if (aPartition != PARTITION_MISCELLANEOUS_DATA && aPartition > PARTITION_TRIM_DATA) {
            String lErrorString =
                    "Illegal value for partition: " + aPartition + ", expected "
                            + PARTITION_MISCELLANEOUS_DATA + " or " + PARTITION_TRIM_DATA;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_06E, lErrorString);
            throw new ProtocolException(lErrorString);
        }

        this.aPartition = aPartition;

    }

    /**
     * Gets the partition.
     */
    public byte getPartition() {
        return aPartition;
    }

    /**
     * Decode a command from stream.
     *
     * @param aParentInputStream the stream where the command is transported over
     * @return the decoded command
     * @throws IOException in case there was some problems on the stream
     */
    public static OpenTaRequest decodeFromStream(InputStream aParentInputStream) throws IOException {

        // The payload is exactly one byte. read() returns -1 when the payload is empty.
        int lPartition = aParentInputStream.read();

        if (lPartition == -1) {
            String lMessage = "Not enough data to read partition when decoding command";

            aLogger.warn(A2ProtocolErrorCodes.EC_F7_06F, "A2 protocol violation: " + lMessage);
            throw new RemoteErrorException(lMessage);
        }

        // The int from read() (0 to 255) is narrowed to a byte, so 0x80 becomes -128.
        byte lPartitionByte = (byte) (lPartition & 0xFF);

        // A second byte makes the payload longer than one byte, so the request is rejected.
        if (aParentInputStream.read() != -1) {
            String lMessage = "Too much data when decoding command";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_070, "A2 protocol violation: " + lMessage);
            throw new RemoteErrorException(lMessage);
        }

        // The constructor checks the partition range again and can throw ProtocolException for a
        // byte the stream accepted.
        return new OpenTaRequest(lPartitionByte);
    }

    /** {@inheritDoc} */
    @Override
    public void encodeToStream(OutputStream aParentOutputStream) throws IOException {
        // write(int) keeps only the low 8 bits, so exactly one byte is sent.
        aParentOutputStream.write(aPartition);
    }

}

package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.filesystem.FileSystemAccessRights;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This command put a file on the phone.
 */
public class PutFileRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandStreamingInterface {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The size travels as an unsigned 32-bit field, so 0xFFFFFFFF (4294967295) is the largest size
     * that can be sent.
     */
    private static long FILE_SIZE_MAXIMUM_VALUE = 0xFFFFFFFFL;

    private InputStream aInputStream = null;

    /** The path to create */
    private String aPath;

    /** The access rights for the file to create */
    private FileSystemAccessRights aAccessRights;

    /** The size of the file to create */
    private long aFileSize;

    /**
     * Create command.
     *
     * @param aPath the full path of the file to create
     * @param aAccessRights the new access rights for the file
     * @param aFileSize the size of the file
     * @throws ProtocolException in case the file size is not in the range [0..0xffffffff]
     */
    public PutFileRequest(String aPath, FileSystemAccessRights aAccessRights, long aFileSize)
            throws ProtocolException {
        // Command code 48. The header is the path, then the access rights, then the size, and the
        // file content follows.
        super(48, false);

        // Keeps the size inside the unsigned 32-bit field, because the cast to int when encoding
        // drops any higher bits.
        if (aFileSize < 0 || aFileSize > FILE_SIZE_MAXIMUM_VALUE) {
            String lErrorString = "File size out of range: " + aFileSize;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_07D, lErrorString);
            throw new ProtocolException(lErrorString);
        }

        this.aPath = aPath;
        this.aAccessRights = aAccessRights;
        this.aFileSize = aFileSize;
    }

    public FileSystemAccessRights getAccessRights() {
        return aAccessRights;
    }

    public long getFileSize() {
        return aFileSize;
    }

    public String getPath() {
        return aPath;
    }

    /**
     * Decode a command from stream.
     *
     * @param aInputStream the stream where the command is transported over
     * @return the decoded command
     * @throws IOException in case there was some problems on the stream
     */
    public static PutFileRequest decodeFromStream(InputStream aInputStream) throws IOException {
        String lPath;
        long lAccessRights;
        long lFileSize;

        /*
         * Note: Since this is the target side we cannot be sure the length of the path
         */
        lPath = decodeNullTerminatedUtf16LeString(aInputStream);

        // The order is fixed: path, then access rights, then size. This must match
        // createOutputStream.
        lAccessRights = decodeUint32(aInputStream);

        lFileSize = decodeUint32(aInputStream);

        FileSystemAccessRights lAccessRights2 = new FileSystemAccessRights(lAccessRights);

        // The same stream is kept after the header, so the file content can be read from it next.
        // The constructor enforces the size range.
        PutFileRequest lReturnValue = new PutFileRequest(lPath, lAccessRights2, lFileSize);
        lReturnValue.aInputStream = aInputStream;

        return lReturnValue;
    }

    /** {@inheritDoc} */
    @Override
    public OutputStream createOutputStream(OutputStream aParentOutputStream) throws IOException {
        // The header must be written before the stream is returned, so that the content bytes come
        // after it.
        aParentOutputStream.write(aPath.getBytes("UTF-16LE"));
        aParentOutputStream.write(new byte[2]); // NULL terminate path

        aParentOutputStream.write(ByteUtils
                .intToBytes((int) aAccessRights.toIntegerRepresentation(), 4, true));

        // For example, a size of 0xFFFFFFFF casts to the int -1, which encodes as FF FF FF FF and
        // decodes back as unsigned.
        aParentOutputStream.write(ByteUtils.intToBytes((int) aFileSize, 4, true));

        // The caller writes exactly aFileSize bytes of content to this stream after the header.
        return aParentOutputStream;
    }

    /** {@inheritDoc} */
    @Override
    public InputStream getInputStream() {
        return aInputStream;
    }

}

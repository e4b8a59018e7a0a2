package com.velnenor.cs.device.io.bhq.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.bhq.protocol.logging.BHQProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class that sends an SDR file to the device through a BHQ flash stream, in
 * chunks of at most {@link #MAX_PAYLOAD_SIZE} bytes.
 */
public class BHQSdrFileSender {

    /**
     * Maximum size of each payload that is written to the stream.
     */
    public static final int MAX_PAYLOAD_SIZE = 10;
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Sends a file the communicator.
     *
     * @param channel The channel to use.
     * @param communicationHelper The BHQ communication helper that performs the communication.
     * @param inputStream
     *            The file stream to send.
     * @param fileSize
     *            The size of the stream.
     * @throws LocalIoException
     *            If problems occurs reading the file
     * @throws ChannelException
     *            If the communication stopped
     * @throws IOException
     *             If any IO issues occurs during the communication
     */
    public void sendFile(GenericChannel channel, BHQCommunicationHelper communicationHelper,
            InputStream inputStream, long fileSize) throws LocalIoException, IOException, ChannelException {
        sendFile(BHQFlashService.getInstance(), channel, communicationHelper, inputStream, fileSize);
    }

    /**
     * Sends a file the communicator.
     *
     * @param service The BHQ Service used.
     * @param channel The channel to use.
     * @param communicationHelper The BHQ communication helper that performs the communication.
     * @param inputStream
     *            The file stream to send.
     * @param fileSize
     *            The size of the stream.
     * @throws LocalIoException
     *            If problems occurs reading the file
     * @throws ChannelException
     *            If the communication stopped
     * @throws IOException
     *             If any IO issues occurs during the communication
     */
    public void sendFile(BHQFlashService service, GenericChannel channel, BHQCommunicationHelper communicationHelper,
            InputStream inputStream, long fileSize) throws LocalIoException, IOException, ChannelException {

        long bytesSent = 0;
        boolean transferVerficationComplete = false;
        boolean dataSendingFailed = false;

        // Kept at zero if getChannelIndex throws, so the cleanup in finally then targets port 0.
        int comPort = 0;
        try {
            comPort = channel.getChannelIndex();

            service.openFlashStream(comPort);

            // Ends when the whole size has been sent, the stream runs dry, or a write returns
            // false.
            while (!transferVerficationComplete && !dataSendingFailed) {

                byte[] readBuffer = readFileChunk(inputStream);

                // Send the data; a false return ends the transfer.
                boolean dataSendingSuccessful = service.writeStream(comPort, readBuffer, readBuffer.length);
                // A false write leaves transferVerficationComplete unset, so the finally block
                // disconnects instead of verifying.
                dataSendingFailed = !dataSendingSuccessful;

                bytesSent += readBuffer.length;
                // An empty chunk ends the loop even when fewer than fileSize bytes were sent;
                // verification then reports the shortfall. A short chunk is still written before
                // this check, and an empty chunk is also written.
                transferVerficationComplete = bytesSent >= fileSize || readBuffer.length == 0;

            }
        } catch (IOException e) {
            aLogger.error(BHQProtocolErrorCodes.EC_F9_A05, "IOException occured. Throwing it to upper layers...");
            throw new LocalIoException(e);
        } finally {
            // Runs on every exit path, including exceptions: incomplete transfers disconnect,
            // complete ones are checked, and the stream is always closed last. If verification
            // throws, the stream is not closed.
            if (!transferVerficationComplete) {
                service.disconnect(comPort);
            } else {
                transferVerification(fileSize, bytesSent);
            }
            service.closeStream(comPort);
        }
        if (dataSendingFailed) {
            String errorMessage = "File NOT sent correctly! Write failed after " + bytesSent + " bytes";
            aLogger.error(BHQProtocolErrorCodes.EC_F9_A06, errorMessage);
            throw new ChannelException(errorMessage);
        }

    }

    /**
     * Verifies that the file was transferred successfully.
     *
     * @param fileSize
     *            The real file size.
     * @param bytesSent
     *            The total amount of bytes sent.
     * @throws ChannelException
     *            If the transfer was unsuccessful.
     */
    public void transferVerification(long fileSize, long bytesSent) throws ChannelException {
        // More bytes than expected also fail, such as when the stream is longer than fileSize.
        if (fileSize != bytesSent) {
            String errorMessage = "File NOT sent correctly! Expected: " + fileSize + " bytes, sent: " + bytesSent
                    + " bytes";
            aLogger.error(BHQProtocolErrorCodes.EC_F9_A06, errorMessage);
            throw new ChannelException(errorMessage);
        } else {
            aLogger.info("File sent correctly! Size = " + bytesSent + " bytes");
        }
    }

    /**
     * Read a file chunk from the file. The file chunk read will match
     * the max payload size of 10 bytes.
     *
     * @param inputStream
     *            the file input stream.
     * @return A written byte array matching the current remaining readable size
     *         of the stream.
     * @throws IOException
     *            If something happens with the stream during operations.
     */
    public byte[] readFileChunk(InputStream inputStream) throws IOException {
        byte[] readBuffer = new byte[MAX_PAYLOAD_SIZE];
        int readBytes = StreamUtils.fillArray(inputStream, readBuffer);
        // Short reads are copied into an exact size array, so the length of the result is the byte
        // count; zero bytes means end of stream.
        if (readBytes != MAX_PAYLOAD_SIZE) {
            byte[] returnBuffer = new byte[readBytes];
            System.arraycopy(readBuffer, 0, returnBuffer, 0, returnBuffer.length);
            return returnBuffer;
        }
        return readBuffer;
    }

}

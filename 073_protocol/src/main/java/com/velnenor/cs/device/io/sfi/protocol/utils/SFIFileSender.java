package com.velnenor.cs.device.io.sfi.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.sfi.protocol.api.SFIConstants;
import com.velnenor.cs.device.io.sfi.protocol.logging.SFIProtocolErrorCodes;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class contains the SFI file sending functionality for flashing tools.
 */
public class SFIFileSender {
    /** Max payload size for data transfer */
    private static final int MAX_BP_PAYLOAD_SIZE = 4088;
    /**
     * AP images are sent in 4096-byte chunks; every other data type uses 4088.
     */
    private static final int MAX_AP_PAYLOAD_SIZE = 4096;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Sends a given file to the device using SFI protocol specification.
     * @param theChannel The generic channel to send the file.
     * @param aSFICommHelper The SFIHelper communication class.
     * @param theFileIS The file to open.
     * @param theDataType The data type to send to.
     * @param theSize The size of the flash stream to transfer.
     * @throws LocalIoException If I/O fails.
     * @throws IOException If I/O fails exceptionally.
     * @throws ChannelException If channel fails.
     */
    public void sendFile(GenericChannel theChannel, SFICommunicationHelper aSFICommHelper, InputStream theFileIS,
                         int theDataType, long theSize) throws LocalIoException, IOException, ChannelException {
        long bytesToTransfer = theSize;
        long bytesTransferred = 0;
        boolean isTransferDone = false;
        boolean isTransferError = false;

        SFIFlashService nativeWrapper = SFIFlashService.getInstance();

        // The four skipped bytes are taken out of bytesToTransfer. For example, a 10000-byte
        // loader must send exactly 9996 bytes. The result of read is not checked.
        if (theDataType == SFIConstants.FILETYPE_AP_LOADER) {
            /* The first 4 bytes of the AP loader are skipped and not sent. */
            byte[] ignore = new byte[4];
            theFileIS.read(ignore);
            bytesToTransfer -= 4;
        }

        try {
            nativeWrapper.openFlashStream(theChannel.getChannelIndex(), theDataType);

            // The loop stops when the stream ends, the running total reaches the target or a write
            // is refused.
            while (!isTransferDone && !isTransferError) {
                byte[] buffer = readFileChunk(theFileIS, theDataType);
                if (buffer.length > 0) {
                    isTransferError = !nativeWrapper.writeStream(theChannel.getChannelIndex(), buffer, buffer.length);
                    bytesTransferred += buffer.length;
                }
                // An ended stream or a total at or past the target stops the loop; the totals are
                // compared afterwards.
                isTransferDone = !isTransferError && (buffer.length == 0 || bytesTransferred >= bytesToTransfer);
            }
            if (isTransferError) {
                String chunkRefused = "File NOT sent correctly! Chunk write refused after " + bytesTransferred + " bytes";
                aLogger.error(SFIProtocolErrorCodes.EC_F9_B06, chunkRefused);
                throw new ChannelException(chunkRefused);
            }
        } catch (IOException e) {
            aLogger.error(SFIProtocolErrorCodes.EC_F9_B05, "IOException occured. Throwing it to upper layers...");
            throw new LocalIoException(e);
        } finally {
            // Unless the transfer completed, the device is disconnected before the stream is
            // closed, and this also runs on an exception.
            if (!isTransferDone) {
                nativeWrapper.disconnect(theChannel.getChannelIndex());
            } else {
                // When the loop finished cleanly this check logs success if the totals are equal and fails otherwise.
                transferVerification(bytesToTransfer, bytesTransferred);
            }
            nativeWrapper.closeStream(theChannel.getChannelIndex());
        }
    }

    private void transferVerification(long theTotalBytes, long aTransferredBytes) throws ChannelException {
        if (theTotalBytes != aTransferredBytes) {
            String fileNotSentCorrectly = "File NOT sent correctly! Expected: " + theTotalBytes + " bytes, sent: "
                                            + aTransferredBytes + " bytes";
            aLogger.error(SFIProtocolErrorCodes.EC_F9_B06, fileNotSentCorrectly);
            throw new ChannelException(fileNotSentCorrectly);
        } else {
            aLogger.info("File sent correctly! Size = " + aTransferredBytes + " bytes");
        }
    }

    private byte[] readFileChunk(InputStream theFileIS, int theDataType) throws IOException {
        int payloadSize = MAX_BP_PAYLOAD_SIZE;
        if (theDataType == SFIConstants.FILETYPE_AP_IMAGE) {
            payloadSize = MAX_AP_PAYLOAD_SIZE;
        }
        byte[] buffer = new byte[payloadSize];
        // A short read returns a trimmed copy. For example, 100 bytes read into a 4088 buffer
        // gives a 100-byte array, so that only real data is written.
        int readCount = StreamUtils.fillArray(theFileIS, buffer);

        if (readCount != payloadSize) {
            byte[] trimmedData;
            trimmedData = new byte[readCount];
            System.arraycopy(buffer, 0, trimmedData, 0, trimmedData.length);
            buffer = trimmedData;
        }
        return buffer;
    }
}

package com.velnenor.cs.device.io.a2.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.request.VerifySignedArchiveDataRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.VerifySignedArchiveHeaderRequest;
import com.velnenor.cs.device.io.a2.protocol.communication.A2Connection;
import com.velnenor.cs.device.io.a2.protocol.communication.ApplicationLayerCommandIO;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Helper that sends signed file archives: the phone verifies the signed header, then takes the
 * archive data in pieces of at most {@link VerifySignedArchiveDataRequest#PAYLOAD_MAXIMUM_SIZE}
 * bytes.
 */
public class SignedFileArchiveSendFileHelperImpl {

    /** Logger used by this object. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Sends a signed file archive.
     *
     * @param applicationConnection
     *            the connection with the application
     * @param inputStream
     *            the archive to send
     * @param timeoutInMilliseconds
     *            the timeout for each request and its response
     * @throws IOException
     *             when the file can not be read, or the phone refuses it or does not answer
     */
    public void sendFile(final A2Connection applicationConnection, final InputStream inputStream,
            final int timeoutInMilliseconds) throws IOException {
        ApplicationLayerCommandIO applicationLayerCommandIO = new ApplicationLayerCommandIO(applicationConnection);

        aLogger.debug("Sending signed file archive header.");
        applicationLayerCommandIO.sendNonStreamingApplicationLayerCommandRequest(
                new VerifySignedArchiveHeaderRequest(SignedSoftwareHeaderUtils.readHeaderFromStream(inputStream)),
                timeoutInMilliseconds);

        byte[] buffer = new byte[VerifySignedArchiveDataRequest.PAYLOAD_MAXIMUM_SIZE];
        int read = StreamUtils.fillArray(inputStream, buffer);
        while (read > 0) {
            applicationLayerCommandIO.sendNonStreamingApplicationLayerCommandRequest(
                    new VerifySignedArchiveDataRequest(Arrays.copyOf(buffer, read)), timeoutInMilliseconds);
            read = StreamUtils.fillArray(inputStream, buffer);
        }
        aLogger.debug("Signed file archive sent successfully.");
    }
}

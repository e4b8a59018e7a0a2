package com.velnenor.cs.device.io.a2.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.request.ProgramFlashRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.VerifySignedHeaderRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.VerifySoftwareFlashRequest;
import com.velnenor.cs.device.io.a2.protocol.communication.A2Connection;
import com.velnenor.cs.device.io.a2.protocol.communication.ApplicationLayerCommandFactory;
import com.velnenor.cs.device.io.a2.protocol.communication.ApplicationLayerCommandIO;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper that flashes signed software: the phone verifies the signed header, takes the rest of
 * the file (its address blocks, footer and signature) as one program flash stream, and then
 * verifies what it flashed.
 */
public class SignedSoftwareSendFileHelperImpl {

    /** Logger used by this object. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Buffer size for reading the file. */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Sends signed software.
     *
     * @param applicationConnection
     *            the connection with the application
     * @param inputStream
     *            the signed software to send
     * @param timeoutInMilliseconds
     *            the timeout for each request and its response
     * @throws IOException
     *             when the file can not be read, or the phone refuses it or does not answer
     */
    public void sendFile(final A2Connection applicationConnection, final InputStream inputStream,
            final int timeoutInMilliseconds) throws IOException {
        ApplicationLayerCommandIO applicationLayerCommandIO = new ApplicationLayerCommandIO(applicationConnection);

        aLogger.debug("Sending signed software header.");
        applicationLayerCommandIO.sendNonStreamingApplicationLayerCommandRequest(
                new VerifySignedHeaderRequest(SignedSoftwareHeaderUtils.readHeaderFromStream(inputStream)),
                timeoutInMilliseconds);

        aLogger.debug("Flashing signed software payload.");
        ProgramFlashRequest programFlashRequest = new ProgramFlashRequest();
        OutputStream outputStream = programFlashRequest.createOutputStream(
                applicationLayerCommandIO.createRequestOutputStream(programFlashRequest.getCommand(),
                        timeoutInMilliseconds));
        StreamUtils.inputToOutput(inputStream, outputStream, BUFFER_SIZE, false);
        outputStream.close();
        ApplicationLayerCommandIO.checkResponse(ApplicationLayerCommandFactory.decodeLoaderCommandFromStream(
                applicationLayerCommandIO.createInputStream(timeoutInMilliseconds)), programFlashRequest.getCommand());

        applicationLayerCommandIO.sendNonStreamingApplicationLayerCommandRequest(new VerifySoftwareFlashRequest(),
                timeoutInMilliseconds);
        aLogger.debug("Signed software flashed and verified successfully.");
    }
}

package com.velnenor.cs.device.io.a2.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationMessage;
import com.velnenor.cs.device.io.a2.protocol.command.request.LoaderOnLoaderRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.SupportedCommandGroupsRequest;
import com.velnenor.cs.device.io.a2.protocol.command.response.SupportedCommandGroupsResponse;
import com.velnenor.cs.device.io.a2.protocol.communication.A2ApplicationProtocolConnection;
import com.velnenor.cs.device.io.a2.protocol.communication.A2Connection;
import com.velnenor.cs.device.io.a2.protocol.communication.ApplicationLayerCommandFactory;
import com.velnenor.cs.device.io.a2.protocol.communication.ApplicationLayerCommandIO;
import com.velnenor.cs.device.io.a2.protocol.communication.ApplicationLayerCommandInputStream;
import com.velnenor.cs.device.io.a2.protocol.communication.CommandMessageProtocolHelper;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper that send files using loader-on-loader.
 */
public class LoaderOnLoaderSendFileHelperImpl {

    /** Logger used by this object. */
    private static LoggerInterface aLogger;

    static {
        aLogger = LoggingHandler.createLogger();
    }

    /**
     * These hold the connections of the current sendFile call and are replaced on every call, so
     * one instance must not run two transfers at once.
     */
    private A2Connection aApplicationConnection;
    private A2Connection aCmpConnection;

    /**
     * Sends a ffw using loader-on-loader.
     * 
     * @param applicationConnection
     *            the connection with the application
     * @param cmpConnection
     *            the connection with the phone CMP
     * @param inputStream
     *            the file to send over loader-on-loader
     * @param timeoutInMilliseconds
     *            the timeout for receiving a message before throwing a timeout exception
     * @throws IOException
     *             when there is an error reading from or writing to the stream
     */
    public void sendFile(final A2Connection applicationConnection, final A2Connection cmpConnection,
            final InputStream inputStream, final int timeoutInMilliseconds) throws IOException {
        aApplicationConnection = applicationConnection;
        aCmpConnection = cmpConnection;

        aLogger.debug("Sending file using loader-on-loader.");

        // The header goes as its own loader-on-loader request before the payload. The payload
        // request continues from the stream position right after the header.
        readAndSendHeader(inputStream, timeoutInMilliseconds);
        readAndSendPayload(inputStream, timeoutInMilliseconds);

        // Only this connection type keeps sequence counters. They are reset before any message is
        // exchanged with the newly started loader.
        if (aApplicationConnection instanceof A2ApplicationProtocolConnection) {
            ((A2ApplicationProtocolConnection) aApplicationConnection).resetSequenceCounters();
        }

        // This must come before updateSupportedCommandGroups. The packet size reported by the
        // loader over the CMP connection becomes the application connection's maximum, and later
        // requests use it.
        waitForLoaderStarted(timeoutInMilliseconds);

        updateSupportedCommandGroups(timeoutInMilliseconds);

        aLogger.debug("File sent successfully using loader-on-loader.");
    }

    /**
     * Reads the header from the stream send it over loader-on-loader.
     * 
     * @param inputStream
     *            the stream to read the header from
     * @param timeoutInMilliseconds
     *            the timeout for receiving a message before throwing a timeout exception
     * @throws IOException
     *             when there is an error reading from or writing to the stream
     */
    protected void readAndSendHeader(final InputStream inputStream, final int timeoutInMilliseconds) throws IOException {
        byte[] header;

        try {
            // A ProtocolException is wrapped so that callers only have to handle IOException.
            header = SignedSoftwareHeaderUtils.readHeaderFromStream(inputStream);
        } catch (ProtocolException e1) {
            throw new IOException("Invalid file header", e1);
        }

        aLogger.debug("Sending file header over loader-on-loader.");
        sendLoaderOnLoader(new ByteArrayInputStream(header), timeoutInMilliseconds);
        aLogger.debug("File header sent successfully over loader-on-loader.");
    }

    /**
     * Reads the payload after the header and sends it over loader-on-loader.
     * 
     * @param inputStream
     *            the stream to read the payload from
     * @param timeoutInMilliseconds
     *            the timeout for receiving a message before throwing a timeout exception
     * @throws IOException
     *             when there is an error reading from or writing to the stream
     */
    protected void readAndSendPayload(final InputStream inputStream, final int timeoutInMilliseconds)
            throws IOException {
        aLogger.debug("Sending file payload over loader-on-loader.");
        sendLoaderOnLoader(inputStream, timeoutInMilliseconds);
        aLogger.debug("File payload sent successfully over loader-on-loader.");
    }

    /**
     * Sends the stream over loader-on-loader.
     * 
     * @param inputStream
     *            the stream to send over loader-on-loader
     * @param timeoutInMilliseconds
     *            the timeout for receiving a message before throwing a timeout exception
     * @throws IOException
     *             when there is an error reading from or writing to the stream
     */
    private void sendLoaderOnLoader(final InputStream inputStream, final int timeoutInMilliseconds)
            throws IOException {
        ApplicationLayerCommandIO applicationLayerCommandIO = new ApplicationLayerCommandIO(aApplicationConnection);
        // 8 is the loader-on-loader command
        OutputStream outputStream = new LoaderOnLoaderRequest().createOutputStream(
                applicationLayerCommandIO.createRequestOutputStream(8,
                        timeoutInMilliseconds));

        // The chunk size follows the connection's current maximum packet size. After
        // waitForLoaderStarted changes that size, later calls size their buffers differently.
        byte[] buffer = new byte[ApplicationMessage.getMaximumPayloadSize(aApplicationConnection
                .getMaximumPacketSize())];

        int read;

        do {
            try {
                read = StreamUtils.fillArray(inputStream, buffer);
            } catch (IOException e) {
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_026, "Error reading file", e);
                throw e;
            }
            // The loop stops on the first fill of 0 or fewer bytes, taken as the end of the
            // stream. An empty stream still opens and closes a request.
            if (read > 0) {
                outputStream.write(buffer, 0, read);
            }
        } while (read > 0);

        // The response is read only after closing the request stream. The reply must then answer
        // command 8, or checkResponse rejects it.
        outputStream.close();

        ApplicationLayerCommandInputStream responseStream = applicationLayerCommandIO.createInputStream(timeoutInMilliseconds);
        ApplicationLayerCommand decodedStream = ApplicationLayerCommandFactory
                .decodeLoaderCommandFromStream(responseStream);

        ApplicationLayerCommandIO.checkResponse(decodedStream, 8);
    }

    /**
     * Waits for the phone to be started and updates the packet size.
     * 
     * @param timeoutInMilliseconds
     *            the timeout for receiving a message before throwing a timeout exception
     * @throws IOException
     *             when there is an error reading from the stream
     */
    private void waitForLoaderStarted(final int timeoutInMilliseconds) throws IOException {
        CommandMessageProtocolHelper commandMessageProtocolHelper = new CommandMessageProtocolHelper(
                aCmpConnection);
        int packetSize = commandMessageProtocolHelper.waitForLoaderStarted(timeoutInMilliseconds);
        aApplicationConnection.setMaximumPacketSize(packetSize);
    }

    /**
     * Reads the supported command groups from the device and stores them in the application
     * connection.
     * 
     * @param timeoutInMilliseconds
     *            the timeout for sending and receiving a message before throwing a timeout exception
     * @throws IOException
     *             when there is an error reading from or writing to the stream
     */
    private void updateSupportedCommandGroups(final int timeoutInMilliseconds) throws IOException {
        ApplicationLayerCommandIO applicationLayerCommandIO = new ApplicationLayerCommandIO(aApplicationConnection);
        aLogger.debug("Getting supported command groups.");
        SupportedCommandGroupsResponse response = (SupportedCommandGroupsResponse) applicationLayerCommandIO
                .sendNonStreamingApplicationLayerCommandRequest(new SupportedCommandGroupsRequest(),
                        timeoutInMilliseconds);
        // Other connection types get the same request, but the returned groups are only logged,
        // not stored.
        if (aApplicationConnection instanceof A2ApplicationProtocolConnection) {
            ((A2ApplicationProtocolConnection) aApplicationConnection).setSupportedCommandGroups(response
                    .getSupportedCommandGroups());
        }
        aLogger.debug("Supported command groups returned: " + response);
    }
}

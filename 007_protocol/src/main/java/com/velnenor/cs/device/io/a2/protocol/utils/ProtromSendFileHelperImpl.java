package com.velnenor.cs.device.io.a2.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.Message;
import com.velnenor.cs.device.io.a2.protocol.communication.A2Connection;
import com.velnenor.cs.device.io.a2.protocol.communication.HeaderPduProtromMessage;
import com.velnenor.cs.device.io.a2.protocol.communication.PayloadFinalPduProtromMessage;
import com.velnenor.cs.device.io.a2.protocol.communication.PayloadPduProtromMessage;
import com.velnenor.cs.device.io.a2.protocol.communication.ProtromMessage;
import com.velnenor.cs.device.io.a2.protocol.communication.ResultPduProtromMessage;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Helper that sends a loader over PROTROM: the signed header in a header PDU, the payload in
 * payload PDUs ending with a final payload PDU, each of the two answered by a result PDU. The
 * started loader is then met as after loader-on-loader.
 */
public class ProtromSendFileHelperImpl extends LoaderOnLoaderSendFileHelperImpl {

    /** Logger used by this object. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private A2Connection aProtromConnection;

    /**
     * Sends a loader over PROTROM.
     *
     * @param protromConnection
     *            the PROTROM connection
     * @param applicationConnection
     *            the connection with the application, used once the loader has started
     * @param cmpConnection
     *            the connection with the phone CMP, where the loader announces its start
     * @param inputStream
     *            the file to send
     * @param timeoutInMilliseconds
     *            the timeout for receiving a message before throwing a timeout exception
     * @throws IOException
     *             when the file can not be read, or the phone refuses it or does not answer
     */
    public void sendFile(final A2Connection protromConnection, final A2Connection applicationConnection,
            final A2Connection cmpConnection, final InputStream inputStream, final int timeoutInMilliseconds)
            throws IOException {
        aProtromConnection = protromConnection;
        sendFile(applicationConnection, cmpConnection, inputStream, timeoutInMilliseconds);
    }

    @Override
    protected void readAndSendHeader(final InputStream inputStream, final int timeoutInMilliseconds)
            throws IOException {
        aLogger.debug("Sending file header over PROTROM.");
        aProtromConnection.sendMessage(
                new HeaderPduProtromMessage(SignedSoftwareHeaderUtils.readHeaderFromStream(inputStream)),
                timeoutInMilliseconds);
        receiveResult("header", timeoutInMilliseconds);
    }

    @Override
    protected void readAndSendPayload(final InputStream inputStream, final int timeoutInMilliseconds)
            throws IOException {
        aLogger.debug("Sending file payload over PROTROM.");
        byte[] buffer = new byte[ProtromMessage.getMaximumPayloadSize(aProtromConnection.getMaximumPacketSize())];
        byte[] payload = Arrays.copyOf(buffer, StreamUtils.fillArray(inputStream, buffer));
        int read = StreamUtils.fillArray(inputStream, buffer);
        // A piece is sent once the next one is read, so that the last one goes in the final PDU.
        while (read > 0) {
            aProtromConnection.sendMessage(new PayloadPduProtromMessage(payload), timeoutInMilliseconds);
            payload = Arrays.copyOf(buffer, read);
            read = StreamUtils.fillArray(inputStream, buffer);
        }
        aProtromConnection.sendMessage(new PayloadFinalPduProtromMessage(payload), timeoutInMilliseconds);
        receiveResult("payload", timeoutInMilliseconds);
    }

    /**
     * Waits for the result PDU that answers a header or the final payload PDU.
     *
     * @throws RemoteErrorException
     *             when the phone answers with anything but a successful result
     */
    private void receiveResult(final String part, final int timeoutInMilliseconds) throws IOException {
        Message message = aProtromConnection.receiveMessage(timeoutInMilliseconds);
        if (!(message instanceof ResultPduProtromMessage) || !((ResultPduProtromMessage) message).isSuccess()) {
            String errorMessage = "Phone did not accept the PROTROM " + part + ": " + message;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_02B, errorMessage);
            throw new RemoteErrorException(errorMessage);
        }
    }
}

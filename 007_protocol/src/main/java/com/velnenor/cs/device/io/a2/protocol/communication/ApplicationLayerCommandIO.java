package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationMessage;
import com.velnenor.cs.device.io.a2.protocol.command.response.ErrorResponse;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends and receives application layer commands over an A2 connection.
 */
public class ApplicationLayerCommandIO {

    /** Logger. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Connection.
     */
    private A2Connection aConnection = null;

    /**
     * Create a new ApplicationLayerCommandIO object for the specified connection.
     * 
     * @param aConnection
     *            Connection to use.
     */
    public ApplicationLayerCommandIO(final A2Connection aConnection) {
        this.aConnection = aConnection;
    }

    /**
     * @return The current connection.
     */
    public A2Connection getConnection() {
        return this.aConnection;
    }

    /**
     * Creates an output stream for an outgoing message.
     * 
     * @param aGroup
     *            Command group.
     * @param aCommand
     *            Command number.
     * @param aTimeoutMs
     *            Timeout to use.
     * @return The created output stream.
     * @throws ProtocolException
     *             If there is a problem with the output.
     */
    private OutputStream createOutputStream(final byte aGroup, final byte aCommand, final int aTimeoutMs)
            throws ProtocolException {
        // The group and identifier bytes are fixed into the stream header when it is created,
        // before any payload is written.
        final ApplicationLayerCommandOutputStream result = new ApplicationLayerCommandOutputStream(aGroup, aCommand,
                this.aConnection, aTimeoutMs);

        return result;
    }

    /**
     * Creates an output stream for an outgoing message. You must close the output stream to finalize the message.
     * 
     * @param aCommand
     *            Command to send.
     * @param aTimeoutMs
     *            Timeout to use.
     * @return The created output stream.
     * @throws ProtocolException
     *             If there is a problem with the output.
     */
    public OutputStream createRequestOutputStream(final int aCommand, final int aTimeoutMs) throws ProtocolException {
        // The internal command code is split back into the group and identifier bytes that the
        // factory joins again on decoding.
        return createOutputStream(ApplicationMessage.getCommandGroupForCommand(aCommand),
                ApplicationMessage.getCommandIdentifierForCommand(aCommand), aTimeoutMs);
    }

    /**
     * Creates an input stream for an incoming message.
     * 
     * @param aTimeoutMs
     *            Timeout to use when communicating.
     * @return The input stream.
     */
    public ApplicationLayerCommandInputStream createInputStream(final int aTimeoutMs) {
        return new ApplicationLayerCommandInputStream(aConnection, aTimeoutMs);
    }

    /**
     * Sends a non-streaming request from the supplied command where the command is NOT created using a stream, but
     * from, for example, a byte array.
     * 
     * @param aCommand
     *            Command to send.
     * @param aTimeoutMs
     *            Timeout to use when communicating.
     * @return The incoming response.
     * @throws IOException
     *             if any connection problem occurs.
     */
    public ApplicationLayerCommand sendNonStreamingApplicationLayerCommandRequest(
            final ApplicationLayerCommand aCommand, final int aTimeoutMs) throws IOException {
        // Only commands that can write themselves to a stream can be sent here; the cast below
        // depends on this check.
        if (!(aCommand instanceof ApplicationLayerCommandNonStreamingInterface)) {
            final String message = "Command to send must implement " + ApplicationLayerCommandNonStreamingInterface.class;
            aLogger.error(A2ProtocolErrorCodes.EC_F7_03E, message);
            throw new IllegalArgumentException(message);
        }

        ApplicationLayerCommand result;

        final OutputStream outputStream = createRequestOutputStream(aCommand.getCommand(), aTimeoutMs);
        ((ApplicationLayerCommandNonStreamingInterface) aCommand).encodeToStream(outputStream);
        // The request must be closed before reading the reply, since closing is what finalizes the
        // message.
        outputStream.close();

        // The same timeout covers both sending the request and waiting for the reply.
        final ApplicationLayerCommandInputStream inputStream = createInputStream(aTimeoutMs);
        result = ApplicationLayerCommandFactory.decodeLoaderCommandFromStream(inputStream);

        // Verify response
        checkResponse(result, aCommand.getCommand());

        return result;
    }

    /**
     * Perform check of response, throw exception on error.
     * 
     * @param aResponse
     *            Response to check.
     * @param aExpectedCommandCode
     *            The expected command code for the response.
     * @throws RemoteErrorException
     *             If response indicates error or non-response.
     */
    public static void checkResponse(final ApplicationLayerCommand aResponse, final int aExpectedCommandCode)
            throws RemoteErrorException {
        // The order of checks matters: an error response would also fail the command-code check,
        // so it is tested first to keep the remote error code.
        if (!aResponse.isResponse()) {
            final String errorMessage = "Expected response was a request: " + aResponse.toString();
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_03F, "A2 protocol violation: " + errorMessage);
            throw new RemoteErrorException(errorMessage);
        } else if (aResponse instanceof ErrorResponse) {
            final ErrorResponse errorResponse = (ErrorResponse) aResponse;
            final String errorMessage = "Error response from phone: " + errorResponse.toString();
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_040, errorMessage);

            // The device's error code is passed on so callers can tell remote failures apart.
            throw new RemoteErrorException(errorMessage,
                    ((ErrorResponse) aResponse).getRemoteErrorReceivedExceptionErrorCode());
        } else if (aResponse.getCommand() != aExpectedCommandCode) {
            // A success reply for a different command means the exchange is out of step, so it is
            // rejected even when otherwise valid.
            final String errorMessage = "Response to wrong command received, was " + aResponse.getCommand() + " ("
                    + ApplicationMessage.getCommandName(aResponse.getCommand()) + "), expected " + aExpectedCommandCode + " ("
                    + ApplicationMessage.getCommandName(aExpectedCommandCode) + ")";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_041, "A2 protocol violation: " + errorMessage);
            throw new RemoteErrorException(errorMessage);
        }
    }
}

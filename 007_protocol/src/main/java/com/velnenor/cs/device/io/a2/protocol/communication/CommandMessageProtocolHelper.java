/*
 * Waits for the device's first message after the connection is set up and returns the maximum
 * packet size announced in the loader-started control message, tolerating one leading error
 * message.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.Message;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

import java.io.IOException;

public class CommandMessageProtocolHelper {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private A2Connection aConnection;

    /**
     * @param connection The connection messages are received from
     */
    public CommandMessageProtocolHelper(A2Connection connection) {
        aConnection = connection;
    }

    /**
     * Each receive uses keepAliveTimeout, so the wait can last up to twice that when an error
     * message comes first.
     */
    public int waitForLoaderStarted(int keepAliveTimeout)  throws IOException {
        //This is the first contact with ME after connection is set up.
        Message m = aConnection.receiveMessage(keepAliveTimeout);
        if (m instanceof ErrorDataPduProtromMessage) {
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0B4, "Phone returns error: " + m.toString());
            // Only one error message is skipped; a second one falls through to the exception
            // below.
            m = aConnection.receiveMessage(keepAliveTimeout);
        }

        if (m instanceof LoaderStartedCmpMessage) {
            return ((LoaderStartedCmpMessage) m).getMaximumPacketSize();
        } else {
            //Something is badly broken
            String errorDescription = "Wrong message received, expected \"loader started\" CMP " +
                "message, got " + m;
            // A null from receiveMessage also ends up here, since instanceof fails on null, and
            // appears as null in the description.
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0B5,  "A2 protocol violation: " +
                    errorDescription);
            throw new RemoteErrorException(errorDescription);
        }
    }
}

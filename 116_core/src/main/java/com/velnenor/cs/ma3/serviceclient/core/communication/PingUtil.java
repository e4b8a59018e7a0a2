/*
 * Tests whether the server can be reached by sending one ping request through ServletCommunicator
 * and checking for a PingResponse. Failures are logged and turned into false rather than thrown.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.PingResponse;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetPingCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.exception.ServerBusyException;
import com.velnenor.cs.ma3.serviceclient.core.internal.ErrorCodes;

/**
 * Class for managing server test connect functionality.
 */
public class PingUtil {

    /** The logger. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Private constructor.
     */
    private PingUtil() {
    }

    /**
     * Ping the server to test server connection
     *
     * @return true On success connection
     */
    public static boolean pingServer() {
        ClientRequest req = new GetPingCall().getRequest();
        // Stays false unless a PingResponse arrives, so an ErrorResponse or any other response
        // type counts as failure.
        boolean success = false;
        try {
            // Goes to the connection manager's current server URL, with one automatic relogin if
            // the session has expired.
            final ServerResponse response =  ServletCommunicator.sendAndReceiveObject(req);

            // A PingResponse means the connection works.
            if (response instanceof PingResponse) {
                success = true;
            }
        } catch (ServerBusyException e) {
            // A busy server counts as unreachable; the exception is logged with its stack trace,
            // not passed on.
            aLogger.warn(ErrorCodes.EC_07_0DD, "Failed to ping the server directly, server busy.",
                    e);
        } catch (Ma3ServerException e) {
            // Covers other failures, such as an expired session after the single relogin retry.
            aLogger.warn(ErrorCodes.EC_07_0DE,
                    "Failed to ping the server directly: " + e.getMessage());
        }
        return success;
    }
}

package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.common.ServiceClientAuthentication;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.client.servercomm.ServerCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.exception.ServerBusyException;
import com.velnenor.cs.ma3.serviceclient.core.internal.ErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.network.server.ServerConnectionManager;
import com.velnenor.cs.network.server.ServerConnectionManagerFactory;

import java.net.URL;

/**
 * Communicator class intended for the registration phase.
 */
public final class RegistrationCommunicator {

    /**
     * The suffix of the Servlet which will serve the generic requests.
     */
    private static final String SERVLET_NAME = "UserRegistrationDbServlet";

    /** The logger. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * private constructor to ensure no instance of this is created.
     */
    private RegistrationCommunicator() {
        // empty constructor
    }

    /**
     * Sends ClientRequest objects to the server and receives ServerResponse objects.
     *
     * @param clientReq the requests to send
     * @param servletName not used, the requests are sent to the default server.
     * @return ServerResponse objects received, or null on communication error
     * @throws ServerBusyException In case the servlet returns busy message,used for scheduling.
     */
    public static ServerResponse[] sendAndReceiveObjects(ClientRequest[] clientReq,
            String servletName) throws ServerBusyException {
        try {
            // The request goes to the server URL currently held by the connection manager, with no
            // progress monitor attached.
            return ServletCommunicator.sendAndReceiveObjects(clientReq, null);
        } catch (Ma3ServerException e) {
            aLogger.error(ErrorCodes.EC_05_065, "Error when seding/receiving objects to/from server.", e);
        }
        // null is returned only when a Ma3ServerException was caught and logged.
        // ServerBusyException is not caught here and reaches the caller for rescheduling.
        return null;
    }

    /**
     * Handles a calls.
     *
     * @param aCall the call to send to the server.
     * @return the response, if not error.
     * @throws ServerBusyException in case the server refuse connection due to busy.
     */
    public static ServerResponse generalHandler(final ServerCall aCall)
            throws ServerBusyException {
        return generalHandler(new ServerCall[] { aCall })[0];
    }

    /**
     * Same as generalHandler(ServerCall aCall), but handles several calls at one call.
     *
     * @param aCalls The array of calls to send to server
     * @return The responses from server.
     * @throws ServerBusyException in case the server refuse connection due to busy.
     */
    public static ServerResponse[] generalHandler(final ServerCall[] aCalls)
            throws ServerBusyException {
        ClientRequest[] requests = new ClientRequest[aCalls.length];
        for (int i = 0; i < aCalls.length; i++) {
            // The session id is read again for each request, and any authentication the call
            // already set is overwritten.
            requests[i] = aCalls[i].getRequest();
            requests[i].setAuthentication(new ServiceClientAuthentication(
                    SessionProperties.getInstance().getSessionId()));
        }

        ServerResponse[] resps = null;
        ServerConnectionManager cm = ServerConnectionManagerFactory.getInstance()
                .getServerConnectionManager();
        // When no server is available nothing is sent and an empty array comes back, so callers of
        // the array variant must handle a length of 0.
        if (cm.serverAvailable()) {
            URL serverURL = cm.getServerURL();
            resps = sendAndReceiveObjects(requests,
                    serverURL.toExternalForm() + "/app/emmaserver/" + SERVLET_NAME);
        } else {
            resps = new ServerResponse[0];
        }
        return resps;
    }
}

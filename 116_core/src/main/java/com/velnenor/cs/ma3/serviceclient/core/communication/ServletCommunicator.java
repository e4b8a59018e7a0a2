package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.coding.ObjectCoder;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ErrorResponse;
import com.sonyericsson.cs.ma3.common.communication.common.ServerContext;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.common.ServiceClientAuthentication;
import com.velnenor.cs.generic.debug.DebugUtils;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.stream.IncreaseProgressInputStream;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.client.servercomm.ServerCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;
import com.velnenor.cs.ma3.serviceclient.core.communication.exception.ServerBusyException;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.network.server.ServerConnectionManager;
import com.velnenor.cs.network.server.ServerConnectionManagerFactory;
import com.velnenor.cs.network.server.ServerConnectionQue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

/**
 * Communication class that supports the MA3 supported servlet calls.
 */
public class ServletCommunicator {

    /**
     * The standard logger in the MA3 ServiceClient plattform.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Authentication creator - is always the same, and only uses the data in the
     * SessionProperties instance.
     */
    private static final AuthenticationCreator aAuthenticationCreator =
            new AuthenticationCreator(SessionProperties.getInstance());

    /**
     * private constructor to ensure no instance of this is created.
     *
     */
    private ServletCommunicator() {
        // empty constructor
    }

    /**
     * Send one or more requests to the server as a byte[]
     * (serialized requests).
     *
     * @param requests to send
     * @param progressMonitor listener to progress
     * @return the responses.
     * @throws Ma3ServerException on failure without special handling
     * @throws ServerBusyException on server busy, needs rescheduling
     */
    public static ServerResponse[] sendAndReceiveObjects(ClientRequest[] requests,
            ProgressMonitor progressMonitor) throws Ma3ServerException, ServerBusyException {
        // Public entry point. It always uses the connection manager's current server URL, sends no
        // file and allows one automatic relogin.
        return sendAndReceiveObjects(getServerHostName(), requests, null, true, progressMonitor);
    }

    /**
     * Send one request to the server as byte[] (serialized request).
     * <p>
     * Not use this in any class other then the IO utilities,
     * all other classes should use
     * the variants <code>sendAndReceiveObjects</code>.
     *
     * @param request to send
     * @param file to put content in and send
     * @return the responses.
     * @throws Ma3ServerException on failure without special handling
     * @throws ServerBusyException on server busy, needs rescheduling
     */
    public static ServerResponse sendAndReceiveObject(ClientRequest request, File file)
            throws Ma3ServerException, ServerBusyException {
        ClientRequest[] requests = new ClientRequest[] { request };
        // Only the first response is returned. Any further responses in the reply are dropped.
        return sendAndReceiveObjects(getServerHostName(), requests, file, true, null)[0];
    }

    /**
     * Send one request to the server as byte[] (serialized request), this helpers send method
     * can only handle one request and response. If you need to send or receive more than one
     * object use sendAndReceiveObjects instead.
     *
     * @param request to send
     * @return the responses.
     * @throws Ma3ServerException on failure without special handling
     * @throws ServerBusyException on server busy, needs rescheduling
     */
    public static ServerResponse sendAndReceiveObject(ClientRequest request)
            throws Ma3ServerException, ServerBusyException {
        return sendAndReceiveObject(request, null);
    }

    /**
     * Send one request to the server as byte[] (serialized request), this helpers send method
     * can only handle one request and response. If you need to send or receive more than one
     * object use sendAndReceiveObjects instead.
     *
     * @param server the server to send to.
     * @param request to send
     * @return the responses.
     * @throws Ma3ServerException on failure without special handling
     * @throws ServerBusyException on server busy, needs rescheduling
     */
    public static ServerResponse sendAndReceiveObject(URL server, ClientRequest request)
            throws Ma3ServerException, ServerBusyException {
        // Automatic relogin is off for an explicit server. An expired session therefore raises
        // code -106 instead of a resend, since a relogin resend would go to the default server
        // rather than this one.
        ServerResponse[] responses =
                sendAndReceiveObjects(server, new ClientRequest[] { request }, null, false, null);

        // Exactly one response is required. A null result or any other count raises code -113.
        if (responses != null && responses.length == 1) {
            return responses[0];
        } else {
            throw new Ma3ServerException("Communication failed. Received: " + responses,
                    -113);
        }
    }

    /**
     * Despite the name, this returns the full server URL from the connection manager, not just a
     * host name.
     */
    private static URL getServerHostName() {
        ServerConnectionManager cm = ServerConnectionManagerFactory.getInstance()
                .getServerConnectionManager();
        return cm.getServerURL();
    }


    /**
     * Send one or more requests to the server as a byte[]
     * (serialized files).
     *
     * @param server the server to send to, can not be <code>null</code>
     * @param requests list to send, if empty an empty array will be returned
     * @param fileToSend send after sending requests. Could be <code>null</code> if no file is
     *            added.
     * @param autoRelogin true if a relogin should be done when session has expired
     * @param progressMonitor to report the progress
     * @return server responses
     * @throws Ma3ServerException in case of exception while connect to server, when server refuse
     *             connection or other server errors that will not self resolve.
     * @throws ServerBusyException in case the server refuse connection due to busy.
     */
    private static ServerResponse[] sendAndReceiveObjects(URL server,
            ClientRequest[] requests, File fileToSend, boolean autoRelogin,
            ProgressMonitor progressMonitor) throws Ma3ServerException,
            ServerBusyException {

        // An empty batch returns before any connection is taken or any ServerContext is checked.
        if (requests.length == 0) {
            return new ServerResponse[0];
        }

        URLConnection conn = null;

        Object[] temporaryObjectResponses = null;
        // Only the first request's ServerContext decides the resource path, so every request in
        // one batch goes to the same servlet.
        ServerContext serverContext = requests[0].getServerContext();

        if (serverContext == null) {
            throw new Ma3ServerException("ClientRequest did not contain any ServerContext: null",
                    -113);
        }

        // Names are joined without a separator, for example 'A''B', which only matters for reading
        // the log.
        StringBuilder requestNames = new StringBuilder();
        for (ClientRequest requestObj : requests) {
            requestNames.append("'");
            requestNames.append(requestObj.getProcedureName());
            requestNames.append("'");
        }

        aLogger.info("Sending Request(s)<" + requestNames.toString() + "> to '"
                + server.toExternalForm() + "/" + serverContext.getResourcePath().toString() + "'");

        try {
            URL aEmmaServerURL =
                    new URL(server, serverContext.getResourcePath().toString());
            // Every connection taken from the queue is released in the finally block below, on
            // every exit path including exceptions and the relogin retry.
            conn = ServerConnectionQue.getInstance().getServerConnection(aEmmaServerURL);

            // This must be set before getOutputStream is called. For HTTP it also turns the
            // request into a POST.
            conn.setDoOutput(true);
            OutputStream outStr = conn.getOutputStream();
            // The requests are written first, followed by the optional file, all in one stream.
            ObjectCoder.encodeObjectStream(outStr, requests, fileToSend);

            InputStream inputStream = null;
            // With a monitor, progress is reported as the response bytes are read, not as the
            // request is written.
            if (progressMonitor != null) {
                inputStream = new IncreaseProgressInputStream(conn.getInputStream(),
                        progressMonitor);
            } else {
                inputStream = conn.getInputStream();
            }

            temporaryObjectResponses = ObjectCoder.decodeObjectInputStream(inputStream);
            ServerResponse[] responses = new ServerResponse[temporaryObjectResponses.length];
            // After the loop this holds the sequence number of the last response. It stays -1 only
            // when there were no responses.
            long tmpSeqVal = -1;
            StringBuilder responseNames = new StringBuilder();
            for (int i = 0; i < temporaryObjectResponses.length; i++) {
                ServerResponse resp = (ServerResponse)temporaryObjectResponses[i];
                tmpSeqVal = resp.getHttpRequestNumber();
                responseNames.append("'");
                responseNames.append(resp.getClass().getSimpleName());
                responseNames.append("'");
                responses[i] = resp;
            }

            aLogger.info("Got Response(s);Server Seq Nbr:" + tmpSeqVal + "<" + responseNames.toString() + ">");

            // In case user is unauthenticated, and user not already been reprompted - sign in and
            // try again. Only one level here, thus if is still not authenticated, an exception is
            // thrown.
            if (responses[0] instanceof ErrorResponse && aAuthenticationCreator
                    .updateUnauthenticatedStatus((ErrorResponse)responses[0])) {
                // If autoRelogin is true, send again.
                if (autoRelogin) {
                    // Every request gets fresh credentials from the creator. The retry goes to the
                    // default server with relogin off, so at most one extra attempt is made, and a
                    // second unauthenticated answer ends in the exception below.
                    for (ClientRequest requestObj : requests) {
                        // Set the new authentication details.
                        requestObj.setAuthentication(aAuthenticationCreator.createAuthentication());
                    }

                    // Send with autologin off so we only try one extra time.
                    return sendAndReceiveObjects(
                            getServerHostName(), requests, fileToSend, false, progressMonitor);
                } else {
                    // Not allowed to do extra try - throw exception.
                    aLogger.warn(CoreErrorCodes.EC_A3_04A,
                            "Failed sending and receiving requests; session expired.");
                    // Code -106 marks an expired session that was not retried.
                    throw new Ma3ServerException("Session has expired",
                            -106);
                }
            }

            return responses;

        } catch (ClassNotFoundException e) {
            // Decoding hit a class the client does not have, which means the client and server
            // versions do not match. This uses code -101.
            aLogger.warn(CoreErrorCodes.EC_A3_04B,
                    "Mismatch of classes client/server: " + e.toString(),
                    e);
            throw new Ma3ServerException(e.toString(),
                    -101);
        } catch (MalformedURLException e) {
            aLogger.warn(CoreErrorCodes.EC_A3_04C,
                    "Failed sending and receiving requests;"
                            + " malformed server URL.");
            throw new Ma3ServerException(e.toString(),
                    -101);
        } catch (SocketException e) {
            // SocketException, UnknownHostException and MalformedURLException are all subclasses
            // of IOException, so they must stay above the IOException catch. Connection failures
            // map to code -113, while other IO errors map to -101.
            aLogger.error(CoreErrorCodes.EC_A3_04D,
                    "Could not connect to server, URL: (" + server.toExternalForm() + ").");
            throw new Ma3ServerException(e.toString(),
                    -113);

        } catch (UnknownHostException e) {
            aLogger.error(CoreErrorCodes.EC_A3_04E,
                    "UnknownHostException, URL: (" + server.toExternalForm() + ").");
            throw new Ma3ServerException(e.toString(),
                    -113);

        } catch (IOException e) {
            String httpResponse = "";
            // conn is still null when the failure came before a connection was obtained, so in
            // that case the HTTP error body is left out of the log.
            if (conn instanceof HttpURLConnection) {
                httpResponse = "\nHttp response:\n"
                        + DebugUtils.getErrorString((HttpURLConnection)conn);
            }
            aLogger.warn(CoreErrorCodes.EC_A3_04F,
                    "Failed sending and receiving requests. "
                            + "IO error. " + httpResponse,
                    e);
            throw new Ma3ServerException(e.toString(),
                    -101);
        } finally {
            // This runs on every exit, including when building the URL failed before any
            // connection was taken from the queue.
            ServerConnectionQue.getInstance().releaseServerConnection();
        }
    }

    /**
     * Handles a call.
     *
     * @param aCall the call to send to the server.
     * @param progress A ProgressMonitor to listen to progress. Notice that this progress monitor
     *            should not be used to say done, the caller should handle if done.
     * @return the response, if not error.
     * @throws Ma3ServerException if some error occur with server communication exception.
     * @throws ServerBusyException in case the server refuse connection due to busy.
     */
    public static ServerResponse generalHandler(final ServerCall aCall,
            final ProgressMonitor progress)
                    throws Ma3ServerException, ServerBusyException {
        // The array variant guarantees one response per call, so index 0 exists here.
        return generalHandler(new ServerCall[] { aCall }, progress)[0];
    }

    /**
     * Same as generalHandler(ServerCall aCall, ProgressMonitor progress), but handles several
     * calls at one call.
     *
     * @param aCalls The array of calls to send to server
     * @param progress A ProgressMonitor to listen to progress. Notice that this progress monitor
     *            should not be used to say done, the caller should handle if done.
     * @return The responses from server.
     * @throws Ma3ServerException if some error occur with server communication exception.
     * @throws ServerBusyException in case the server refuse connection due to busy.
     */
    public static ServerResponse[] generalHandler(final ServerCall[] aCalls,
            ProgressMonitor progress) throws Ma3ServerException, ServerBusyException {
        final ClientRequest[] requests = new ClientRequest[aCalls.length];
        for (int i = 0; i < aCalls.length; i++) {
            requests[i] = aCalls[i].getRequest();
            // The raw session id is attached, not creator credentials. These are replaced by
            // creator credentials only if the server reports the request as unauthenticated.
            requests[i].setAuthentication(new ServiceClientAuthentication(SessionProperties
                    .getInstance().getSessionId()));
        }

        ServerResponse[] resps = null;
        aLogger.trace("trying to get file directly...");
        resps = sendAndReceiveObjects(requests, progress);

        // A response count that differs from the request count is rejected with a
        // Ma3ServerException that carries no detail. Only the null case is logged.
        if (resps == null || resps.length != requests.length) {
            if (resps == null) {
                aLogger.warn(CoreErrorCodes.EC_A3_048,
                        "Received response(s) from server which where null, sent for "
                                + requests.length + " requests");
            }
            throw new Ma3ServerException();
        }
        return resps;
    }

    /**
     * Sends and receives a call using current credentials.
     *
     * @param call to send
     * @return the received response. Never null (throws instead)
     * @throws ServerBusyException when communication is busy
     * @throws Ma3ServerException when session has expired or similar
     */
    public static ServerResponse sendWithAuthentication(ServerCall call)
            throws ServerBusyException, Ma3ServerException {
        return sendWithAuthentication(call.getRequest());
    }

    /**
     * Send and receive authenticated, auto relogin.
     * @param request with to send
     * @return response sent back by server
     * @throws ServerBusyException in case server is busy.
     * @throws Ma3ServerException in some other case.
     */
    public static ServerResponse sendWithAuthentication(ClientRequest request)
            throws ServerBusyException, Ma3ServerException {
        // This overwrites any authentication the request already carried.
        request.setAuthentication(aAuthenticationCreator.createAuthentication());

        // This goes through the default server with automatic relogin on.
        ServerResponse resp = sendAndReceiveObject(request);

        if (resp == null) {
            throw new Ma3ServerException();
        }
        return resp;
    }

    /**
     * Send and receive authenticated, auto relogin when session has expired.
     * @param serverCalls a list of server calls
     * @return response sent back by server
     * @throws Ma3ServerException if some error occur with server communication exception.
     * @throws ServerBusyException in case the server refuse connection due to busy.
     */
    public static ServerResponse[] sendWithAuthentication(ServerCall_ServiceClient[] serverCalls)
            throws Ma3ServerException, ServerBusyException {
        // One authentication object is shared by every request in the batch.
        final ServiceClientAuthentication authentication = aAuthenticationCreator
                .createAuthentication();
        final ClientRequest[] requests = new ClientRequest[serverCalls.length];
        for (int i = 0; i < serverCalls.length; i++) {
            requests[i] = serverCalls[i].getRequest();
            requests[i].setAuthentication(authentication);
        }

        ServerResponse[] resps = null;
        aLogger.trace("trying to get file directly...");
        resps = sendAndReceiveObjects(requests, null);

        if (resps == null || resps.length != requests.length) {
            if (resps == null) {
                aLogger.warn(CoreErrorCodes.EC_A3_050,
                        "Received response(s) from server which where null, sent for "
                                + requests.length + " requests");
            }
            throw new Ma3ServerException();
        }
        return resps;
    }

    /**
     * Set by feature.
     * @param onlineRelogin the impl of the relogin to use.
     */
    public static void configureAuthenticator(OnlineRelogin onlineRelogin) {
        // The creator is static and built once from the SessionProperties singleton, so the
        // reloginer set here applies to every caller of this class.
        aAuthenticationCreator.setReloginer(onlineRelogin);
    }
}

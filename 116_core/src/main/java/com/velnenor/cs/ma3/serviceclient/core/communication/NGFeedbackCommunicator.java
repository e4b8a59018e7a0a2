/*
 * Posts one or more client requests to a feedback URL read from preferences. Each request is
 * stamped with an authentication built from the current session, then all of them are encoded into
 * a single output stream. The response body is read and thrown away. Any IOException, including a
 * malformed URL preference, is logged and rethrown as Ma3ServerException with code -113.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.coding.ObjectCoder;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.NGAuthentication;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.internal.ErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.network.URLConnectionProvider;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Will handle feedback-messages for NG.
 */
public class NGFeedbackCommunicator {
    /** Logger. */
    private final static LoggerInterface aLogger = LoggingHandler
            .createLogger();

    /**
     * Creates a new instance of the NGFeedbackCommunicator.
     */
    private NGFeedbackCommunicator() {
        // Nothing
    }

    /**
     * Send a standard Feedback.
     *
     * @param aRequests
     *          varags of ClientRequests to sent in sequence to the feedback server.
     * @throws Ma3ServerException 
     *          when an IO error occurs while sending.
     */
    public static void sendRequest(ClientRequest... aRequests) throws Ma3ServerException {
        try {
            String feedbackUrl = PreferenceStorageProvider.getStorageService().getStringValue(
                    NGPreferences.FEEDBACK_URL);
            SessionProperties sessionProperties = SessionProperties.getInstance();
            // The same authentication object is set on every request, so all of them carry
            // identical session, user id and user name values.
            NGAuthentication authentication = new NGAuthentication(
                        sessionProperties.getNGSessionId(),
                        sessionProperties.getUserId(),
                        sessionProperties.getUserName());
            // With no requests passed, this loop does nothing and an empty array is still encoded
            // and sent.
            for (ClientRequest request : aRequests) {
                request.setAuthentication(authentication);
            }
            URL client = new URL(feedbackUrl);
            aLogger.debug("Sending ClientRequest to Akamai queue: '" + feedbackUrl + "'");
            URLConnection connection =
                URLConnectionProvider.getInstance().openConnection(client);
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            // The whole varargs array goes out as one encoded stream, in the order given.
            ObjectCoder.encodeObjectStream(os, aRequests, null);

            // Read and discard the response.
            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[10240];
            // The loop stops when read returns 0 or -1. Draining the body makes the request
            // complete before the method returns.
            while (is.read(buffer) > 0) {
                // Nothing to do here
            }
            is.close();
        } catch (IOException e) {
            aLogger.warn(ErrorCodes.EC_09_045,
                    "Error while sending feedback asynchronously: " + e.toString());
            throw new Ma3ServerException(e.toString(), -113);
        }
    }
}

/*
 * Sends user behaviour events to Google Analytics over HTTP. configure must run first: it builds a
 * GAConfiguration from preference storage, session data and system properties, and from that a
 * communication client and a Translator that turns events into a POST body. sendAnalytics checks
 * that setup, serialises uploads with a reentrant lock, posts one or many events and reports
 * success as a boolean. shutdown takes the same lock, with a timeout, so an upload in progress can
 * finish before the client is closed.
 */
package com.velnenor.swup.ub.ga.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.network.httpclient.CommunicationClientFactory;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;
import com.velnenor.swup.network.proxy.ProxyServiceFactory;
import com.velnenor.swup.ub.ga.api.GAConfiguration;
import com.velnenor.swup.ub.ga.api.GAPreferences;
import com.velnenor.swup.ub.ga.api.GAService;
import com.velnenor.swup.ub.ga.api.exceptions.GAException;
import com.velnenor.swup.ub.ga.api.exceptions.NotConfiguredException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

public class GAServiceImpl implements GAService {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Seconds that shutdown waits for a running upload to release the send lock.
     */
    private static final int SHUTDOWN_TIMEOUT = 10;

    private CommunicationClient aCommunicationClient;
    private Translator aTranslator;
    /**
     * Kept across configure calls: a later null or empty tracking ID leaves the previous value in
     * place.
     */
    private String aTrackingID;

    /**
     * Shared by sendAnalytics and shutdown, so at most one batch is posted at a time and, if
     * shutdown gets it in time, no upload starts while the client is being closed.
     */
    private ReentrantLock aSendLock = new ReentrantLock();

    /**
     * Creates a new GA Service.
     *
     */
    public GAServiceImpl() {
    }

    @Override
    public void configure(final String trackingId, final int osgiApi) {
        // Configure the Communication Client with current settings
        if (aCommunicationClient != null) {
            // A repeated configure replaces the client, and the old one is shut down first.
            aCommunicationClient.shutdown();
        }

        if (trackingId != null && !trackingId.isEmpty()) {
            this.aTrackingID = trackingId;
        }
        // Built from the stored ID, so it keeps the earlier value when this call passed none; if
        // none was ever set, checkPrerequisites later rejects every send.
        GAConfiguration config = createConfig(aTrackingID, osgiApi);
        aCommunicationClient = CommunicationClientFactory.getInstance().createCommunicationClient(config);
        ProxyServiceFactory.getInstance().getProxyService().addSuppressedClass(this.getClass().getName());
        aTranslator = new Translator(config);
    }

    @Override
    public boolean sendAnalytics(final UserBehaviorInfo info) throws GAException {
        // Wraps the event in a one-element list so it goes through the batch method, where a size
        // of one selects the single-hit path.
        List<UserBehaviorInfo> infos = new LinkedList<>();
        infos.add(info);
        return sendAnalytics(infos);
    }

    @Override
    public boolean sendAnalytics(final List<UserBehaviorInfo> infos) throws GAException {

        // An empty list succeeds at once without contacting the server, even when unconfigured; a
        // null list throws NullPointerException here.
        if (infos.isEmpty()) {
            return true;
        }
        checkPrerequisites();

        // The lock is taken inside this try, and the outer finally unlocks only if this thread
        // holds it. It also runs when translation throws for invalid event data, which then
        // propagates to the caller.
        try {
            // Only allow one batch uploading at a time
            aSendLock.lock();

            HttpResponse response = null;
            HttpPost post = null;

            try {
                post = aTranslator.translateInfo(infos);
                if (infos.size() > 1) {
                    aLogger.debug("Executing: " + aCommunicationClient.getHttpHost().toString() + post.getURI().toString() + " with " + infos.size() + " events");
                } else {
                    aLogger.debug("Executing: " + aCommunicationClient.getHttpHost().toString() + post.getURI().toString() + " with event " + infos.get(0).getType().toString());
                }

                response = aCommunicationClient.execute(post);
                // 200, 201 and 202 return true. 407 and every other status fall through to return
                // false after logging, and only the other statuses also log the response body.
                int sc = response.getStatusLine().getStatusCode();

                // Communication successful?
                if (HttpStatus.SC_OK == sc || HttpStatus.SC_ACCEPTED == sc || HttpStatus.SC_CREATED == sc) {
                    aLogger.debug("Response: " + response.getStatusLine());
                    return true;
                } else if (HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED == sc) {
                    aLogger.error("Failed to send GA Analytics due to proxy authentication failure (" + response.getStatusLine() + ")");
                } else {
                    // other error response codes
                    aLogger.error("Failed to send GA Analytics: " + response.getStatusLine());
                    // print additional info if available
                    String entityContent = getEntityText(response.getEntity());
                    aLogger.error(entityContent);
                }

            } catch (final UnsupportedOperationException | IOException e) {
                // Transport or body-reading failures are logged and become a false result rather
                // than an exception.
                aLogger.error("Failed to send analytics", e);
            } finally { // cleanup
                // When execute threw, response is still null and nothing is released here.
                if (post != null && response != null) {
                    releaseConnection(post, response);
                }
            }
            return false;
        } finally {
            if (aSendLock.isHeldByCurrentThread()) {
                aSendLock.unlock();
            }
        }
    }

    /**
     * Checks that all prerequisites are ready.
     * @throws NotConfiguredException
     */
    private void checkPrerequisites() throws NotConfiguredException {
        if (aCommunicationClient == null) {
            throw new NotConfiguredException("GA Service needs to be configured before any analysis can be sent");
        }
        if (aTrackingID == null || aTrackingID.isEmpty()) {
            throw new NotConfiguredException("GA Service needs to get a Tracking ID from backend before any analysis can be sent");
        }
    }

    /**
     * The "\A" delimiter makes next() return the whole stream as one token, decoded as UTF-8. An
     * empty or missing body gives an empty string.
     */
    private static String getEntityText(HttpEntity entity) throws UnsupportedOperationException, IOException {
        if (entity == null) {
            return "";
        }
        try (Scanner s = new Scanner(entity.getContent(), StandardCharsets.UTF_8.name())) {
            s.useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        }
    }

    @Override
    public void shutdown() {
        aLogger.debug("Trying to get sending a chance to finish");
        // Holding the send lock first lets a running batch finish, for up to SHUTDOWN_TIMEOUT
        // seconds, before the client is shut down.
        waitForSending();
        aLogger.debug("GAServiceImpl shutting down");
        if (aCommunicationClient != null) {
            aCommunicationClient.shutdown();
        }
        // If the wait timed out or was interrupted, the lock is not held; shutdown has already
        // gone ahead regardless.
        if (aSendLock.isHeldByCurrentThread()) {
            aSendLock.unlock();
        }
    }

    /**
     * Waits up to SHUTDOWN_TIMEOUT seconds for a running batch to finish. The lock taken here is
     * released by shutdown once the client is shut down.
     */
    private void waitForSending() {
        try {
            if (!aSendLock.tryLock(SHUTDOWN_TIMEOUT, TimeUnit.SECONDS)) {
                aLogger.debug("Couldn't lock send lock before timeout. Some analytics files may not have been uploaded.");
            }
        } catch (final InterruptedException e) {
            aLogger.warn(
                    "Waiting for locks for shutting down GA Service was interrupted. Some analytics files may not have been uploaded.", e);
            // Restores the interrupt flag cleared by the exception so callers further up can still
            // see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Creates a new configuration to be used by the Communication Client
     */
    private static GAConfiguration createConfig(final String tracking, final int osgiApi) {
        // All connection settings are read from preference storage each time configure runs, so a
        // preference change takes effect only at the next configure.
        PreferenceStorage prefService = PreferenceStorageProvider.getStorageService();
        String host = prefService.getStringValue(GAPreferences.HOST);
        String scheme = prefService.getStringValue(GAPreferences.SCHEME);
        int maxConn = prefService.getIntegerValue(GAPreferences.MAX_NR_OF_CONNECTIONS);
        int connTimeout = prefService.getIntegerValue(GAPreferences.CONNECTION_TIMEOUT);
        int port = prefService.getIntegerValue(GAPreferences.PORT);
        String singPath = prefService.getStringValue(GAPreferences.SINGLE_PATH);
        String batchPath = prefService.getStringValue(GAPreferences.BATCH_PATH);

        SessionProperties session = SessionProperties.getInstance();
        // The client ID comes from the current user session, not from preferences.
        String gaID = session.getGAId();
        return new GAConfiguration(tracking, osgiApi, host, scheme, maxConn, connTimeout, port, singPath, batchPath, getUserAgent(), gaID);
    }

    /**
     * Building the user agent header:
     * "&lt;friendly name&gt;/&lt;version&gt; (&lt;OS info&gt;) (Java/&lt;java version&gt;)"
     */
    private static String getUserAgent() {
        String OSVersion = "Windows NT";
        String OSName = System.getProperty("os.name");
        // Example: os.name "Windows 10", os.version "10.0" and os.arch "amd64" give "Windows NT
        // 10.0; amd64", while os.name "Linux" with os.version "5.15" gives "Linux/5.15".
        if (OSName != null && OSName.contains("Windows")) {// if it's windows box
            OSVersion += " " + System.getProperty("os.version") + "; " + System.getProperty("os.arch");
        } else {
            OSVersion = System.getProperty("os.name") + "/" + System.getProperty("os.version");
        }

        return ClientInfoHelper.getClientInfo().getFriendlyName() + "/" + ClientInfoHelper.getClientInfo().getVersion().getVersion() + " (" + OSVersion
                + ")" + " (Java/" + System.getProperty("java.version") + ")";

    }

    /**
     * Drains the response body and resets the request so the connection is released for the next
     * upload.
     */
    private static void releaseConnection(final HttpRequestBase post, final HttpResponse response) {
        if (response != null) {
            EntityUtils.consumeQuietly(response.getEntity());
        }
        if (post != null) {
            post.reset();
        }

    }

}

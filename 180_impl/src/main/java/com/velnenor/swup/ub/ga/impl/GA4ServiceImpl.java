/*
 * Sends user-behaviour events as HTTP POST requests to an analytics endpoint whose address comes
 * from stored preferences. configure must run before any send: it builds the configuration and
 * HTTP client, and reads the Windows build to set up the translator that turns event lists into
 * requests. sendAnalytics checks that setup, then translates and executes the request while
 * holding one lock, and counts status 200, 201, 202 or 204 as success. shutdown takes the same
 * lock, waiting a bounded time for a send in progress, before closing the client.
 */
package com.velnenor.swup.ub.ga.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.network.httpclient.CommunicationClientFactory;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;
import com.velnenor.swup.network.proxy.ProxyService;
import com.velnenor.swup.network.proxy.ProxyServiceFactory;
import com.velnenor.swup.ub.ga.api.GA4Configuration;
import com.velnenor.swup.ub.ga.api.GA4Preferences;
import com.velnenor.swup.ub.ga.api.GAService;
import com.velnenor.swup.ub.ga.api.IGAConfiguration;
import com.velnenor.swup.ub.ga.api.exceptions.GAException;
import com.velnenor.swup.ub.ga.api.exceptions.NotConfiguredException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

public class GA4ServiceImpl implements GAService {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Time (in seconds) to wait for the service to finish sending before shutting down */
    private static final int SHUTDOWN_TIMEOUT = 10;

    /**
     * Serializes sends so one request runs at a time; shutdown also takes it to wait for a running
     * send.
     */
    private ReentrantLock aSendLock = new ReentrantLock();

    /**
     * Replaced on every configure call; the previous client is shut down first.
     */
    private CommunicationClient aCommunicationClient;
    /**
     * Rebuilt on every configure call with the current configuration and the Windows 11 flag, and
     * turns an event list into one POST request.
     */
    private GA4Translator aTranslator;
    /** The Measurement ID for GA */
    private String aMeasurementID;

    /**
     * Kept so restart can configure again with the same measurement ID and API version.
     */
    private IGAConfiguration aConfig;

    /**
     * Can be called again to reconfigure; preferences are read anew each time.
     */
    @Override
    public void configure(String pMeasurementID, int pAPIVersion) {
        // Closes the old client before the field is replaced, so its connections are not left
        // open.
        if (null != aCommunicationClient) {
            // Close existing comm client
            aCommunicationClient.shutdown();
        }

        // A null or empty ID keeps the earlier one: configure("A", 1) followed by configure(null,
        // 1) still uses "A".
        if (null != pMeasurementID && !pMeasurementID.isEmpty()) {
            aMeasurementID = pMeasurementID;
        }

        // The client takes host, port, scheme and timeouts from this configuration, so it must be
        // built after it.
        aConfig = createConfig(aMeasurementID, pAPIVersion);
        aCommunicationClient = CommunicationClientFactory.getInstance().createCommunicationClient(aConfig);
        ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
        // Registers this class's name with the shared proxy service's suppressed classes.
        vProxyService.addSuppressedClass(getClass().getName());

        // Stays false on every path that cannot read and parse the version, including non-Windows
        // systems.
        boolean isWindows11 = false;

        String vOSName = System.getProperty("os.name");
        if (vOSName != null && vOSName.contains("Windows")) {
            String vVerResult = execCmd("cmd.exe /c ver");
            if (vVerResult != null) {
                // Takes the first run of digits and dots in the command output as the version.
                Pattern vPattern = Pattern.compile("([\\d.]+)");
                Matcher vMatcher = vPattern.matcher(vVerResult);
                if (vMatcher.find()) {
                    String vOSVersionFromCMD = vMatcher.group(1);
                    if (vOSVersionFromCMD.startsWith("10.")) {
                        // Example: "10.0.22000.1" splits into "10", "0", "22000", "1"; index 2
                        // gives 22000, which falls between 21996 inclusive and 30000 exclusive, so
                        // the flag is set.
                        String[] vOSVersionSplit = vOSVersionFromCMD.split("\\.");
                        int vBuildVersion;
                        try{
                            vBuildVersion = Integer.parseInt(vOSVersionSplit[2]);
                            if (vBuildVersion >= 21996 && vBuildVersion < 30000) {
                                isWindows11 = true;
                            }
                        }catch(NumberFormatException e) {
                            // Non-numeric build number: not treated as Windows 11
                        }
                    }
                }
            }
        }

        aTranslator = new GA4Translator(aConfig, isWindows11);
    }

    /**
     * Needs an earlier configure call, since it reads the ID and version from aConfig; it also
     * rereads the preferences and replaces the client.
     */
    public void restart() {
        aLogger.debug("Restarting GA4Service");
        configure(aConfig.getTrackingID(), aConfig.getAPIVersion());
    }

    /**
     * Runs the command and returns its whole standard output as one string, or null if there is no
     * output or the process cannot be started or read.
     */
    private static String execCmd(String pCmd) {
        String vResult = null;
        try {
            try (
                InputStream vInputStream = Runtime.getRuntime().exec(pCmd).getInputStream();
                Scanner vScanner = new Scanner(vInputStream).useDelimiter("\\A");
            ) {
                // The "\A" delimiter matches only at the start of input, so the first token is the
                // whole stream.
                vResult = vScanner.hasNext() ? vScanner.next() : null;
            }
        } catch (IOException vIOException) {
            aLogger.warn("Failed to start the process or get information from it.");
            aLogger.trace(vIOException);
        }
        return vResult;
    }

    @Override
    public boolean sendAnalytics(UserBehaviorInfo pInfo) throws GAException {
        List<UserBehaviorInfo> vList = new LinkedList<>();
        vList.add(pInfo);
        return sendAnalytics(vList);
    }

    @Override
    public boolean sendAnalytics(List<UserBehaviorInfo> pList) throws GAException {
        // An empty list returns true before the configuration check, so it succeeds even on an
        // unconfigured service.
        if (pList.isEmpty()) {
            return true;
        }
        // Throws before the lock is taken, so a configuration error never leaves the lock held.
        checkPrerequisites();

        HttpPost vHttpPost = null;
        HttpResponse vHttpResponse = null;
        try {
            // Taken inside the try so the finally block always checks and releases it.
            aSendLock.lock();

            // Translation runs under the lock as well, so it never overlaps another send.
            vHttpPost = aTranslator.translateInfo(pList);
            // For one event the log shows its category attribute and type; for several only the
            // count is shown.
            if (pList.size() > 1) {
                aLogger.debug("Executing: " + aCommunicationClient.getHttpHost().toString() +
                        vHttpPost.getURI().toString() + " with " + pList.size() + " events");
            } else {
                aLogger.debug("Executing: " + aCommunicationClient.getHttpHost().toString() +
                        vHttpPost.getURI().toString() +
                        " with event category: " + pList.get(0).getAttributeMap().get(UBAttributeKey.CATEGORY) +
                        ", action: " + pList.get(0).getType().toString());
            }

            vHttpResponse = aCommunicationClient.execute(vHttpPost);
            int vStatusCode = vHttpResponse.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == vStatusCode ||
                    HttpStatus.SC_ACCEPTED == vStatusCode ||
                    HttpStatus.SC_CREATED == vStatusCode ||
                    HttpStatus.SC_NO_CONTENT == vStatusCode) {
                aLogger.debug("Response: " + vHttpResponse.getStatusLine());
                return true;
            } else if (HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED == vStatusCode) {
                aLogger.error("Failed to send GA Analytics due to proxy authentication failure (" +
                        vHttpResponse.getStatusLine() + ")");
            } else {
                aLogger.error("Failed to send GA Analytics: " + vHttpResponse.getStatusLine());
                String vText = getEntityText(vHttpResponse.getEntity());
                aLogger.error(vText);
            }
        } catch (UnsupportedOperationException | IOException pEx) {
            aLogger.error("Failed to send analytics", pEx);
        } finally {
            // Releases only when both exist; a request that failed before getting a response has
            // nothing to consume.
            if (null != vHttpPost && null != vHttpResponse) {
                releaseConnection(vHttpPost, vHttpResponse);
            }
            // The check keeps the unlock from throwing IllegalMonitorStateException when lock()
            // itself never succeeded.
            if (aSendLock.isHeldByCurrentThread()) {
                aSendLock.unlock();
            }
        }
        // Reached for every non-success status and every caught exception.
        return false;
    }

    /**
     * Verifies that everything is correctly configured, else throws an exception.
     *
     * @throws NotConfiguredException if any part of the configuration hasn't been done
     */
    private void checkPrerequisites() throws NotConfiguredException {
        if (null == aCommunicationClient) {
            throw new NotConfiguredException("GA Service needs to be configured before any analysis can be sent");
        }

        if (null == aMeasurementID || aMeasurementID.isEmpty()) {
            throw new NotConfiguredException("GA Service needs to get a Measurement ID from backend before any analysis can be sent");
        }
    }

    /**
     * Fetches the contents of the given entity as a String object
     *
     * @param pEntity the entity to get contents from
     * @return the contents of the entity
     * @throws UnsupportedOperationException
     * @throws IOException
     */
    private static String getEntityText(HttpEntity pEntity) throws UnsupportedOperationException, IOException {
        // Reads the full body as UTF-8; an absent or empty body gives an empty string.
        if (null == pEntity) {
            return "";
        }
        try (Scanner scanner = new Scanner(pEntity.getContent(), StandardCharsets.UTF_8.name())) {
            scanner.useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /**
     * Shuts down the GA Service. Will attempt to wait for any active sending to complete before shutting down.
     */
    public void shutdown() {
        aLogger.debug("Trying to get sending a chance to finish");
        // The lock acquired here is held while the client shuts down and released afterwards.
        waitForSending();
        aLogger.debug("GA4ServiceImpl shutting down");
        if (null != aCommunicationClient) {
            aCommunicationClient.shutdown();
        }
        if (aSendLock.isHeldByCurrentThread()) {
            aSendLock.unlock();
        }
    }

    /**
     * If the lock is acquired, it stays held when this returns; shutdown releases it after closing
     * the client. If the timeout runs out, shutdown goes on without it.
     */
    private void waitForSending() {
        try {
            if (!aSendLock.tryLock(SHUTDOWN_TIMEOUT, TimeUnit.SECONDS)) {
                aLogger.debug("Couldn't lock send lock before timeout. " +
                        "Some analytics files may not have been uploaded.");
            }
        } catch (InterruptedException pEx) {
            aLogger.warn("Waiting for locks for shutting down GA Service was interrupted. " +
                    "Some analytics files may not have been uploaded.", pEx);
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Every value except the measurement ID, API version, user agent and GA id comes from the
     * preference store.
     */
    private static IGAConfiguration createConfig(String pMeasurementID, int pAPIVersion) {
        PreferenceStorage vPrefsProvider = PreferenceStorageProvider.getStorageService();
        String vHost = vPrefsProvider.getStringValue(GA4Preferences.HOST);
        String vScheme = vPrefsProvider.getStringValue(GA4Preferences.SCHEME);
        int vMaxNbrConnections = vPrefsProvider.getIntegerValue(GA4Preferences.MAX_NR_OF_CONNECTIONS);
        int vConnectionTimeout = vPrefsProvider.getIntegerValue(GA4Preferences.CONNECTION_TIMEOUT);
        int vPort = vPrefsProvider.getIntegerValue(GA4Preferences.PORT);
        String vSinglePath = vPrefsProvider.getStringValue(GA4Preferences.SINGLE_PATH);
        // The GA id comes from the current session properties, not from preferences.
        String vGAID = SessionProperties.getInstance().getGAId();
        return new GA4Configuration(pMeasurementID, pAPIVersion, vHost, vScheme, vMaxNbrConnections,
                vConnectionTimeout, vPort, vSinglePath, getUserAgent(), vGAID);
    }


    /**
     * Returns the user agent to use in communication. The string will be composed
     * in the following way:
     * appFriendlyName/appVersion (operatingSystem/osVersion) (Java/runtimeJavaVersion)
     *
     * @return the user agent string to use in communication
     */
    private static String getUserAgent() {
        String vOSString;
        String vWindowsPrefix = "Windows NT";
        String vOSName = System.getProperty("os.name");
        String vOSVersion = System.getProperty("os.version");
        String vOSArch = System.getProperty("os.arch");

        if (vOSName != null && vOSName.contains("Windows")) {
            vOSString = vWindowsPrefix + " " + vOSVersion + "; " + vOSArch;
        } else {
            vOSString = vOSName + "/" + vOSVersion;
        }

        // Example: name "App", version "1.2", Windows 10.0 on amd64, Java 17 gives "App/1.2
        // (Windows NT 10.0; amd64) (Java/17)"; on a non-Windows system the middle part is
        // "name/version", such as "(Linux/5.4)".
        return ClientInfoHelper.getClientInfo().getFriendlyName() + "/" +
                ClientInfoHelper.getClientInfo().getVersion().getVersion() +
                " (" + vOSString + ")" +
                " (Java/" + System.getProperty("java.version") + ")";
    }

    /**
     * Consuming the entity lets the connection be reused, and reset clears the request's state;
     * both steps skip null arguments.
     */
    private static void releaseConnection(final HttpRequestBase pRequest, final HttpResponse pResponse) {
        if (pResponse != null) {
            EntityUtils.consumeQuietly(pResponse.getEntity());
        }
        if (pRequest != null) {
            pRequest.reset();
        }
    }
}

/*
 * Asks a remote server whether a different application version is published, by fetching a
 * meta-data XML over HTTP and comparing its version string with the local one.
 * checkForApplicationUpdates opens the connection and, on a 200 response, parses the body with
 * readVersion and compares the result with isVersionUpdated. Two fields persist across calls: the
 * last-modified time, which lets an unchanged file come back as 304, and a found flag that makes
 * every later call return true without contacting the server.
 */
package com.velnenor.cs.ma3.core.update;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.core.update.internal.UpdateErrorCodes;
import com.velnenor.cs.ma3.update.ta.ApplicationMetaDataException;
import com.velnenor.cs.ma3.update.ta.TargetApplicationFileXmlHelper;
import com.velnenor.cs.ma3.update.ta.TargetInstallerFileXmlHelper;
import com.velnenor.cs.network.URLConnectionProvider;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The UpdateChecker checks for new application updates.
 *
 */
class UpdateChecker {

    /** Log */
    private static LoggerInterface aLogger;

    private static final String OMSI_TARGETINSTALLER = "omsi_targetinstaller.xml";
    private static final String OMSI_MACOSX_TARGETINSTALLER = "omsi_macosx_targetinstaller.xml";

    private long aRemoteVersionFileLastModified;
    private boolean aUpdateFound;

    private final TargetApplicationFileXmlHelper aXMLHelper;
    private final TargetInstallerFileXmlHelper aOmsiXMLHelper;
    private final String aRemoteTargetLocationString;

    static {
        aLogger = LoggingHandler.createLogger();
    }

    /**
     * Creates a new {@code UpdateChecker} configured to perform version check
     * against a remote server using the provided URL.
     *
     * @param aRemoteTargetLocation
     *            The version check URL
     */
    UpdateChecker(String aRemoteTargetLocation) {
        aRemoteVersionFileLastModified = 0;
        aXMLHelper = new TargetApplicationFileXmlHelper();
        aOmsiXMLHelper = new TargetInstallerFileXmlHelper();

        aRemoteTargetLocationString = aRemoteTargetLocation;
        aUpdateFound = false;
    }

    /**
     * Checks for an update on the remote server.
     * @param aLocalVersion The local version to check against.
     * @return true if an update is detected, otherwise false.
     */
    boolean checkForApplicationUpdates(String aLocalVersion) {
        // The version-check switch is tested before the found flag, so disabling version check
        // turns even a previously found update into false.
        AppSyncPreferences appSyncPreferences = new AppSyncPreferences();

        boolean isVersionCheckEnabled = appSyncPreferences.isVersionCheckEnabled();

        if (!isVersionCheckEnabled) {
            aLogger.info("Version check disabled. Will not check for updates");
            return false;
        }

        // Once an update is detected, return the detection
        if (aUpdateFound) {
            return true;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) setupConnection();

            // Apply If-Modified-Since header if we have new enough version data
            if (aRemoteVersionFileLastModified > 0) {
                // Zero means no earlier 200 response supplied a Last-Modified time, so such a
                // request goes out unconditionally.
                connection.setIfModifiedSince(aRemoteVersionFileLastModified);
            }

            connection.connect();
            // Expects the version fetch to be OK
            int responseCode = connection.getResponseCode();
            switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                // Remember file version
                aRemoteVersionFileLastModified = connection.getLastModified();
                aUpdateFound =
                        isVersionUpdated(
                                readVersion(connection.getInputStream()),
                                aLocalVersion);
                return aUpdateFound;
            // A 304 means the file is unchanged since the stored time; it falls through to the
            // final false, as does any other status after being logged.
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                // No new version available
                break;
            default:
                aLogger.warn(UpdateErrorCodes.EC_B3_000, "Version check against server returned status code ["
                                + responseCode + "].");
                break;
            }
        } catch (ApplicationMetaDataException amde) {
            aLogger.warn(UpdateErrorCodes.EC_B3_008,
                    "Update check failed to parse meta-data file: " + amde.getMessage(), amde);
            return false;
        } catch (IOException ioe) {
            aLogger.warn(UpdateErrorCodes.EC_B3_001,
                    "Update check failed due to IO exception: " + ioe.getMessage(), ioe);
            return false;
        } finally {
            if (connection != null) {
                // Runs on every return path, including the returns from the catch blocks.
                connection.disconnect();
            }
        }

        return false;
    }

    private URLConnection setupConnection() throws IOException {
        URL ymFileResourceTarget = getTargetURL();
        return URLConnectionProvider.getInstance().openConnection(ymFileResourceTarget);
    }

    URL getTargetURL() throws MalformedURLException {
        return new URL(aRemoteTargetLocationString);
    }

    boolean isVersionUpdated(String aNewVersion, String aOldVersion) {
        aLogger.debug("Version check, server version " + aNewVersion);
        aLogger.debug("Version check, local version " + aOldVersion);
        // Any difference counts as an update, not only a higher version: server 1.4 against local
        // 1.5 returns true, while 1.5-RC against 1.5-rc returns false; a null local version always
        // returns true.
        if (aOldVersion != null && aOldVersion.equalsIgnoreCase(aNewVersion)) {
            return false;
        }
        return true;
    }

    String readVersion(InputStream aInputStream) throws ApplicationMetaDataException {
        BufferedInputStream inStream = new BufferedInputStream(aInputStream);

        String remoteVersionNumber = null;
        aLogger.info("Getting remote version using URL: " + aRemoteTargetLocationString);

        // Installer meta-data files wrap the version in a file element
        if (aRemoteTargetLocationString.contains(OMSI_TARGETINSTALLER)
                || aRemoteTargetLocationString.contains(OMSI_MACOSX_TARGETINSTALLER)) {
            // The parser is chosen from the configured URL text alone, not from the response; any
            // other URL is read with the application meta-data helper.
            remoteVersionNumber = aOmsiXMLHelper.parseXML(inStream).getFile().getVersion();
        } else {
            remoteVersionNumber = aXMLHelper.parseXML(inStream).getVersion();
        }

        return remoteVersionNumber;
    }
}

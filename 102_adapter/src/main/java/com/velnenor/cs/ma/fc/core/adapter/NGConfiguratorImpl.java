/*
 * Supplies network settings read from the Eclipse preferences service: a base URL and a test path,
 * both under the ng qualifier, each with a default from its PreferenceKey. getNetworkTestURL joins
 * the two into the URL used to check the connection. configureNetStorageResources downloads
 * property files relative to the base URL, scans NGPreferences for its preference keys and merges
 * both into preference storage as defaults, logging the merge messages. The base URL is read again
 * on every call rather than kept.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.client.core.EmmaRuntimeException;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.network.NetworkTestURL;
import com.velnenor.cs.ma.fc.core.startup.NGConfigurator;
import com.velnenor.cs.ma3.serviceclient.core.communication.NGPreferences;
import com.velnenor.cs.network.URLConnectionProvider;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;

/**
 * NG configuration adapter.
 * 
 */
public class NGConfiguratorImpl implements NGConfigurator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Base URL preference. Its default applies when no value is stored under key resource.url.
     */
    private static PreferenceKey<String> NG_BASE_URL_PREF_KEY = new PreferenceKey<String>(
            "ng", 
            "resource.url",
            "http://software.example/ns",
            PreferenceKey.ScopeType.DEFAULT);

    /**
     * Path that is appended to the base URL to form the connection test URL.
     */
    private static PreferenceKey<String> NG_CONNECTION_TEST_URL_PREF_KEY = new PreferenceKey<String>(
            "ng", 
            "resource.test.uri",
            "no-cache",
            PreferenceKey.ScopeType.DEFAULT);

    @Override
    public NetworkTestURL getNetworkTestURL() throws EmmaRuntimeException {
        // A null context list lets the preferences service search its default scope order.
        final String heartbeatPath = Platform.getPreferencesService().getString(
                NG_CONNECTION_TEST_URL_PREF_KEY.getQualifier(),
                NG_CONNECTION_TEST_URL_PREF_KEY.getKey(),
                NG_CONNECTION_TEST_URL_PREF_KEY.getDefault(),
                null);
        try {
            final String ngBaseURL = getNGBaseURL();
            URL url;
            // Exactly one slash is added, and only when the base lacks a trailing one. A base of
            // a/ns and a path of t both give a/ns/t. A leading slash on the path is not stripped.
            if (!ngBaseURL.endsWith("/")) {
                url = new URL(ngBaseURL + "/" + heartbeatPath);
            } else {
                url = new URL(ngBaseURL + heartbeatPath);
            }
            return new NetworkTestURL(url, "Internet Connection OK!");
        } catch (MalformedURLException e) {
            throw new EmmaRuntimeException("Failed to create NG network test URL", e);
        }
    }

    @Override
    public void configureNetStorageResources(String... aFiles) {
        Properties localProperties = new Properties();
        List<PreferenceKey<?>> allPrefKeyNames;
        try {
            // Properties are loaded before the key scan. If the scan throws
            // IllegalAccessException, the downloaded values are still passed on, merged against an
            // empty key list.
            localProperties = loadProperties(getNGBaseURL(), aFiles);

            PreferenceKeyScanner libraryScanner = new PreferenceKeyScanner(NGPreferences.class);
            allPrefKeyNames = libraryScanner.getList();
        } catch (IllegalAccessException e) {
            // This failure is only logged at debug level, and the merge below still runs.
            aLogger.debug("Failed to init NG defaults: " + e.getMessage());
            allPrefKeyNames = new ArrayList<PreferenceKey<?>>();
        }

        PreferenceMergeListener mergeListener = new PreferenceMergeListener() {
            @Override
            public void inform(String aMessage) {
                aLogger.info(aMessage);
            }
        };

        // Runs in every case, even with no keys or no properties. Messages from the merge reach
        // the info log through the listener.
        new PreferenceDefaults(PreferenceStorageProvider.getStorageService(), mergeListener)
                .mergeAndAddDefaults(allPrefKeyNames, localProperties);
    }

    /**
     * Each file name is appended to the resource URL with no separator. All files load into one
     * Properties object, so a key in a later file overwrites the same key from an earlier one. A
     * file that fails with an IOException is logged and skipped; this includes a malformed URL,
     * which is a subclass of IOException. The remaining files still load.
     */
    private Properties loadProperties(String aResourceUrl, String[] aFiles) {
        InputStream inputStream = null;
        URLConnection connection = null;
        Properties properties = new Properties();
        for (String file : aFiles) {
            try {
                URL url = new URL(aResourceUrl + file);
                connection = URLConnectionProvider.getInstance().openConnection(url);
                inputStream = connection.getInputStream();
                properties.load(inputStream);
                aLogger.info("Initiating properties from: " + url.toExternalForm());
            } catch (IOException e) {
                aLogger.warn(CoreAdapterErrorCodes.EC_B5_000, "Failed to load properties: " + e.getMessage(), e);
            } finally {
                // Runs for each file whether or not it loaded. It closes the stream and
                // disconnects HTTP connections.
                if (inputStream != null) {
                    StreamUtils.closeQuietly(inputStream);
                }
                if (connection instanceof HttpURLConnection) {
                    HttpURLConnection httpConnection = (HttpURLConnection) connection;
                    httpConnection.disconnect();
                }
            }
        }
        return properties;
    }

    private String getNGBaseURL() {
        return Platform.getPreferencesService().getString(
                NG_BASE_URL_PREF_KEY.getQualifier(),
                NG_BASE_URL_PREF_KEY.getKey(),
                NG_BASE_URL_PREF_KEY.getDefault(),
                null);
    }
}

/*
 * Fetches the remote user-behaviour config over HTTP, keeps a copy on disk, and falls back to that
 * copy when the fetch fails. A 200 response is parsed with Gson and stored through UBStorage. Its
 * Last-Modified time is remembered, which turns later fetches into conditional GETs, and a 304
 * then returns an empty Optional. Any other status, or a URL, I/O or JSON error, reads the stored
 * copy, flagged as cached. isCollectionSamplingOn separately keeps one random sampling decision
 * per distinct sampling value.
 */
package com.velnenor.swup.ub.impl.remoteconfig;

import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;
import com.velnenor.swup.ub.api.UBClientConfiguration;
import com.velnenor.swup.ub.impl.storage.UBStorage;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Optional;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.message.BasicHeader;

public class UBRemoteConfigUtil {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final UBClientConfiguration aClientConfig;
    private final UBStorage aStorageHandler;
    /**
     * Server Last-Modified time in epoch milliseconds. It stays zero until a 200 response carries
     * that header.
     */
    private long aLastModified;
    /**
     * This value and aSamplingOn cache the last sampling input and its outcome, so the random draw
     * repeats only when the configured fraction changes.
     */
    private double aCollectionSamplingValue;
    private boolean aSamplingOn;
    /**
     * Set only by handleOk, to the config most recently parsed from a server response.
     */
    private RemoteConfigHolder aRemoteConfigHolder;

    public UBRemoteConfigUtil(UBClientConfiguration aClientConfig, UBStorage aStorageHandler) {
        this.aClientConfig = aClientConfig;
        this.aStorageHandler = aStorageHandler;
    }

    /**
     * Fetches remote configuration settings from the UB Config server.
     *
     * @param aHttpClient The CommunicationClient to use for HTTP GET.
     */
    public Optional<RemoteConfigHolder> fetchRemoteConfig(CommunicationClient aHttpClient) {

        // Stays null on 304, so that case returns an empty Optional.
        RemoteConfigHolder configHolder = null;

        try {
            HttpGet httpGet = new HttpGet(new URL(aClientConfig.getRemoteConfigUrl()).toURI());

            // Conditional GET only once a Last-Modified value is known. DateUtils.formatDate
            // writes the RFC 1123 date form that HTTP headers use.
            if (aLastModified != 0) {
                httpGet.setHeader(new BasicHeader("If-Modified-Since",
                        DateUtils.formatDate(new Date(aLastModified))));
            }

            aLogger.debug(String.format("Executing: %s", httpGet.getURI().toString()));
            HttpResponse httpResponse = aHttpClient.executeUri(httpGet);
            aLogger.debug("Response: " + httpResponse.getStatusLine());

            int statusCode = httpResponse.getStatusLine().getStatusCode();

            switch (statusCode) {

                // HTTP OK.
                case HttpStatus.SC_OK: {
                    configHolder = handleOk(httpResponse);
                    break;
                }

                // HTTP NOT MODIFIED.
                case HttpStatus.SC_NOT_MODIFIED: {
                    aLogger.debug("Server config file has not been modified since last fetch");
                    break;
                }

                // Other HTTP result codes fall back to the locally stored config.
                default: {
                    aLogger.error("Could not fetch config, result code: " + statusCode);
                    // Any status other than 200 or 304 reads the config from disk, which may
                    // itself be absent and give an empty Optional.
                    configHolder = getLocalConfig();
                }
            }

        } catch (URISyntaxException | IOException | JsonParseException e) {
            aLogger.error("Failed to fetch server config", e);
            configHolder = getLocalConfig();
        }
        return Optional.ofNullable(configHolder);
    }

    private RemoteConfigHolder handleOk(HttpResponse aHttpResponse) throws IOException {

        RemoteConfigHolder configHolder = null;
        Header lastModified = aHttpResponse.getFirstHeader("Last-Modified");
        // Remembered only when the server sends the header; the value goes back out as
        // If-Modified-Since on the next fetch.
        if (lastModified != null) {
            this.aLastModified = DateUtils.parseDate(lastModified.getValue()).getTime();
        }

        HttpEntity entity = aHttpResponse.getEntity();
        if (entity != null) {
            // Try-with-resources closes the entity stream even when parsing throws
            // JsonParseException.
            try (InputStreamReader inputStreamReader =
                         new InputStreamReader(entity.getContent(), Charset.forName("UTF-8"))) {
                String serverConfigString = CharStreams.toString(inputStreamReader);
                Gson gson = new GsonBuilder().create();
                RemoteConfig serverConfig =
                        gson.fromJson(serverConfigString, RemoteConfig.class);

                // Stored before returning, so a later failed fetch can fall back to this copy
                // through getLocalConfig.
                storeConfig(serverConfig);
                // false marks the config as coming from the server, not from disk.
                configHolder = new RemoteConfigHolder(serverConfig, false);
                aRemoteConfigHolder = configHolder;
            }

        } else {
            aLogger.error("There's no body in the HTTP response");
            configHolder = getLocalConfig();
        }

        return configHolder;
    }

    private RemoteConfigHolder getLocalConfig() {
        RemoteConfigHolder configHolder = null;

        // Disk is read when no holder is kept yet or the kept one is not marked cached. Null is
        // returned when nothing can be read.
        if (aRemoteConfigHolder == null || !aRemoteConfigHolder.isCachedData()) {
            Optional<RemoteConfig> remoteConfig = loadConfig();
            if (remoteConfig.isPresent()) {
                configHolder = new RemoteConfigHolder(remoteConfig.get(), true);
            }
        }
        return configHolder;
    }

    /**
     * Attempts to load stored configuration from disk.
     *
     * @return Optional config
     */
    private Optional<RemoteConfig> loadConfig() {
        RemoteConfig config = null;
        try {
            // A missing file reaches here as UBGson.read's FileNotFoundException, an IOException,
            // so it is logged and becomes an empty Optional.
            config = aStorageHandler.readConfig();
        } catch (IOException e) {
            aLogger.debug("Failed to read local configuration file", e);
        }
        return Optional.ofNullable(config);
    }

    /**
     * Convenience method for storing the config file.
     *
     * @param aConfig api config to store.
     */
    private void storeConfig(RemoteConfig aConfig) {
        try {
            // A write failure is only logged, so the fetched config is still returned to the
            // caller.
            aStorageHandler.store(aConfig);
        } catch (IOException e) {
            aLogger.error("Failed to store remote config on disk", e);
        }
    }

    public boolean isCollectionSamplingOn(UBConfig aUbConfig) {

        // Double.compare treats NaN as equal to NaN, so a 0/0 config is not redrawn on every call.
        // The cached value starts at 0.0, so a configured 0.0 never enters the block and returns
        // the default false.
        if (Double.compare(aUbConfig.getCollectionSampling().getSampleValue(),
                aCollectionSamplingValue) != 0) {

            aCollectionSamplingValue = aUbConfig.getCollectionSampling().getSampleValue();
            aLogger.debug("Collection sampling value: " + aCollectionSamplingValue);

            // Infinity comes from a nonzero numerator over zero, and NaN from 0/0. Without this
            // check, Math.random() < Infinity would always switch sampling on.
            if (Double.isInfinite(aCollectionSamplingValue)
                    || Double.isNaN(aCollectionSamplingValue)) {
                aSamplingOn = false;
            } else {
                // With 1/4, the value is 0.25, so roughly a quarter of instances draw a number
                // below it and sample.
                aSamplingOn = Math.random() < aUbConfig.getCollectionSampling().getSampleValue();
            }
        }
        return aSamplingOn;
    }
}

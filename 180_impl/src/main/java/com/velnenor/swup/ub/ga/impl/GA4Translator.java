package com.velnenor.swup.ub.ga.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.swup.ub.ga.api.IGAConfiguration;
import com.velnenor.swup.ub.ga.api.exceptions.InvalidDataException;
import com.velnenor.swup.ub.ga.impl.internal.GAMessages;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * This class translates {@link UserBehaviorInfo}s to a {@link HttpPost} for Google Analytics 4.
 * <p>
 * The parameters shared by all events (version, Measurement ID, client ID, language) are sent in
 * the URL; the body holds one line per event with the event name and its event parameters, so one
 * request carries one or several events.
 */
public class GA4Translator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final IGAConfiguration aConfig;
    private final boolean aIsWindows11;

    // Statics
    private static final String PARAMETER_VERSION = "v";
    private static final String PARAMETER_MEASUREMENT_ID = "tid";
    private static final String PARAMETER_CLIENT_ID = "cid";
    private static final String PARAMETER_USER_LANGUAGE = "ul";

    // Event
    private static final String PARAMETER_EVENT_NAME = "en";
    private static final String PREFIX_EVENT_PARAMETER = "ep.";
    private static final String PREFIX_EVENT_NUMERIC_PARAMETER = "epn.";
    private static final String NUMERIC_KEY_MARKER = "NUMERIC";

    private static final String UA_PLATFORM_VERSION_HEADER = "Sec-CH-UA-Platform-Version";

    /**
     * Constructor.
     *
     * @param pGAConfiguration
     *        {@link IGAConfiguration} to use
     * @param pIsWindows11
     *        <code>true</code> if Windows 11 is installed, otherwise <code>false</code>
     */
    public GA4Translator(IGAConfiguration pGAConfiguration, boolean pIsWindows11) {
        aConfig = pGAConfiguration;
        aIsWindows11 = pIsWindows11;
    }

    /**
     * Translates the user behavior infos into one Google Analytics 4 POST request.
     *
     * @param pInfo
     *        the infos to send
     * @return an HTTP POST
     * @throws InvalidDataException
     *         if a user behavior info does not include necessary parameters
     */
    public HttpPost translateInfo(List<UserBehaviorInfo> pInfo) throws InvalidDataException {
        String path = pInfo.size() > 1 ? aConfig.getBatchPath() : aConfig.getSinglePath();
        HttpPost result = new HttpPost(path + "?" + getStatics());

        StringBuilder entityBuilder = new StringBuilder();
        for (UserBehaviorInfo info : pInfo) {
            // One invalid info fails the whole request, so nothing is sent.
            checkValidData(info);
            if (entityBuilder.length() > 0) {
                entityBuilder.append("\n");
            }
            entityBuilder.append(translateData(info));
        }

        StringEntity entity = new StringEntity(entityBuilder.toString(), StandardCharsets.UTF_8);
        aLogger.trace("GA4 Translator created the following event string: " + entityBuilder.toString());

        result.setEntity(entity);
        // Google Analytics 4 tells Windows 11 from Windows 10 by the platform version client hint.
        if (aIsWindows11) {
            String uaPlatformVersionValue = "15.0.0";
            result.addHeader(UA_PLATFORM_VERSION_HEADER, uaPlatformVersionValue);
            aLogger.trace("Added HTTP Post header: " + UA_PLATFORM_VERSION_HEADER + " " + uaPlatformVersionValue);
        }

        return result;
    }

    /**
     * Translates the given UserBehaviorInfo to an event: its type is the event name and each
     * attribute an event parameter named after its key, numeric for the numeric keys.
     *
     * @param pInfo
     *        the given info to translate
     * @return the translated event
     */
    private static String translateData(UserBehaviorInfo pInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append(PARAMETER_EVENT_NAME + "=" + encode(pInfo.getType().name()));

        pInfo.getAttributeMap().forEach((key, value) -> {
            String prefix = key.name().contains(NUMERIC_KEY_MARKER) ? PREFIX_EVENT_NUMERIC_PARAMETER
                    : PREFIX_EVENT_PARAMETER;
            builder.append("&" + prefix + key.name().toLowerCase(Locale.ROOT) + "=" + encode(value));
        });
        return builder.toString();
    }

    /**
     * Gets the part of the request that is the same for all events.
     *
     * @return the GA4 parameters based on the configuration, that do not change for each event
     */
    private String getStatics() {
        StringBuilder builder = new StringBuilder();

        // Version
        builder.append(PARAMETER_VERSION + "=" + Integer.toString(aConfig.getAPIVersion()));
        builder.append("&");

        // Measurement ID
        builder.append(PARAMETER_MEASUREMENT_ID + "=" + encode(aConfig.getTrackingID()));
        builder.append("&");

        // Client ID
        builder.append(PARAMETER_CLIENT_ID + "=" + encode(aConfig.getGAID()));
        builder.append("&");

        // User Language
        builder.append(PARAMETER_USER_LANGUAGE + "=" + encode(GAMessages.GALanguage));
        return builder.toString();
    }

    /**
     * URL encodes a parameter value; a null value becomes the empty string.
     */
    private static String encode(String pValue) {
        if (pValue == null) {
            return "";
        }
        try {
            return URLEncoder.encode(pValue, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException pEx) {
            // UTF-8 is always supported
            throw new IllegalStateException(pEx);
        }
    }

    /**
     * Check if UserBehaviorInfo is valid.
     *
     * @param pInfo
     *        the event to check
     * @throws InvalidDataException
     *         in case of invalid user behavior info
     */
    private static void checkValidData(UserBehaviorInfo pInfo) throws InvalidDataException {
        Map<UBAttributeKey, String> map = pInfo.getAttributeMap();
        if (map == null || map.isEmpty()) {
            throw new InvalidDataException("GA attribute data must be set for all GA events. Failed for: "
                    + pInfo.getType().toString() + " (" + pInfo.getEventID() + ")");
        }

        if (!(map.containsKey(UBAttributeKey.CATEGORY) && map.containsKey(UBAttributeKey.LABEL))) {
            throw new InvalidDataException("GA events must contain Category and Label. Failed for: "
                    + pInfo.getType().toString() + " (" + pInfo.getEventID() + ")");
        }
    }
}

package com.velnenor.swup.ub.ga.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.swup.ub.ga.api.IGAConfiguration;
import com.velnenor.swup.ub.ga.api.exceptions.InvalidDataException;
import com.velnenor.swup.ub.ga.impl.internal.GAMessages;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * This class translates a {@link UserBehaviorInfo} to a {@link HttpPost} compliant with the Google Analytics API.
 * <p>
 * For Google Analytics Measurement protocol parameters, see <a href="https://developers.google.com/analytics/devguides/collection/protocol/v1/parameters">
 * https://developers.google.com/analytics/devguides/collection/protocol/v1/parameters</a>
 */
public class Translator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final IGAConfiguration aConfig;
    private final String aCpuArchitecture;
    private final boolean aIsWindows11;

    // Statics
    private static final String PARAMETER_VERSION = "v";
    private static final String PARAMETER_TRACKING_ID = "tid";
    private static final String PARAMETER_TYPE = "t";
    private static final String PARAMETER_CLIENT_ID = "cid";
    private static final String PARAMETER_USER_LANGUAGE = "ul";
    private static final String PARAMETER_CPU_ARCHITECTURE = "cd1";

    private static final String UA_PLATFORM_VERSION_HEADER = "Sec-CH-UA-Platform-Version";

    /**
     * Constructor.
     *
     * @param pGAConfiguration
     *        {@link IGAConfiguration} to use
     * @param pIsWindows11
     *        <code>true</code> if Windows 11 is installed, otherwise <code>false</code>
     */
    public Translator(IGAConfiguration pGAConfiguration, boolean pIsWindows11) {
        aConfig = pGAConfiguration;
        aCpuArchitecture = getArchitecture();
        aIsWindows11 = pIsWindows11;
    }

    /**
     * Translates the user behavior info into a Google Analytics POST request. The user behavior info can be send either in batches
     * (multiple user behavior infos per request) or single (one per request).
     * <p>
     * See:
     * https://developers.google.com/analytics/devguides/collection/protocol/v1/reference#batching
     * for more information.
     *
     * @param pInfo
     *        the info to send
     * @return an HTTP POST
     * @throws InvalidDataException
     *         if the user behavior info does not include necessary parameters
     */
    public HttpPost translateInfo(List<UserBehaviorInfo> pInfo) throws InvalidDataException {
        String path;
        // More than one info selects the batch path; one or none uses the single path, so an empty
        // list still builds a request with an empty body.
        if (pInfo.size() > 1) {
            path = aConfig.getBatchPath();
        } else {
            path = aConfig.getSinglePath();
        }

        HttpPost result = new HttpPost(path);

        StringBuilder entityBuilder = new StringBuilder();

        // Each hit is one line of statics plus event data ending in a newline, the batching format
        // of the Measurement Protocol; a single info yields e.g.
        // "v=1&tid=...&t=event&...&ea=TYPE\n".
        for (UserBehaviorInfo info : pInfo) {
            // Validation runs per hit inside the loop, so one invalid info fails the whole request
            // and nothing is sent.
            checkValidData(info);
            entityBuilder.append(getStatics());
            entityBuilder.append(translateData(info));
            entityBuilder.append("\n");
        }

        StringEntity entity = new StringEntity(entityBuilder.toString(), StandardCharsets.UTF_8);
        aLogger.trace("GA Translator created the following hit string: " + entityBuilder.toString());

        result.setEntity(entity);
        // The platform version header is only added when the caller reports Windows 11; the value
        // is fixed and not read from the system.
        if (aIsWindows11) {
            String uaPlatformVersionValue = "15.0.0";
            result.addHeader(UA_PLATFORM_VERSION_HEADER, uaPlatformVersionValue);
            aLogger.trace("Added HTTP Post header: " + UA_PLATFORM_VERSION_HEADER + " " + uaPlatformVersionValue);
        }

        return result;
    }

    /**
     * Translates the given UserBehaviorInfo to its attribute map representation and
     * event type.
     *
     * @param pInfo
     *        the given info to translate
     * @return the translated data
     */
    private static String translateData(UserBehaviorInfo pInfo) {
        StringBuilder builder = new StringBuilder();

        if (!pInfo.getAttributeMap().isEmpty()) {
            // Values are URL encoded before they are appended. Order follows the map's own
            // iteration order.
            pInfo.getAttributeMap().keySet().forEach(key -> {
                String param = "&" + key.getGAKey() + "=" + encodeValue(pInfo.getAttributeMap().get(key));
                builder.append(param);
            });
        }

        // Event type as event action
        builder.append("&ea=" + pInfo.getType().name());
        return builder.toString();
    }

    /**
     * URL encodes a single parameter value as UTF-8.
     */
    private static String encodeValue(String pValue) {
        return URLEncoder.encode(String.valueOf(pValue), StandardCharsets.UTF_8);
    }

    /**
     * Gets the part of the GA url that is the same for all events.
     *
     * @return the GA header values based on the configuration, that does not change for each event
     */
    private String getStatics() {

        // This string ends with "t=event" and no trailing '&'; translateData supplies the leading
        // '&' for every following parameter.
        StringBuilder builder = new StringBuilder();

        // Version
        builder.append(PARAMETER_VERSION + "=" + Integer.toString(aConfig.getAPIVersion()));
        builder.append("&");

        // Tracking ID
        builder.append(PARAMETER_TRACKING_ID + "=" + aConfig.getTrackingID());
        builder.append("&");

        // Client ID
        builder.append(PARAMETER_CLIENT_ID + "=" + aConfig.getGAID());
        builder.append("&");

        // User Language
        builder.append(PARAMETER_USER_LANGUAGE + "=" + GAMessages.GALanguage);
        builder.append("&");

        // CPU Architecture
        builder.append(PARAMETER_CPU_ARCHITECTURE + "=" + aCpuArchitecture);
        builder.append("&");

        // Type
        builder.append(PARAMETER_TYPE + "=" + "event");
        return builder.toString();
    }

    /**
     * Get the CPU architecture for this system.
     *
     * @return CPU architecture of this system
     */
    public static String getArchitecture() {
        // Under a 32-bit process on 64-bit Windows this variable holds the real machine
        // architecture, so it wins over PROCESSOR_ARCHITECTURE, which would report the process's
        // own.
        String wow64 = System.getenv("PROCESSOR_ARCHITEW6432");
        return wow64 != null ? wow64 : getSystemArchitectureByPrecedence();
    }

    /**
     * Get the architecture of this system by its precedence. This method considers architecture
     * properties in order [1] PROCESSOR_ARCHITECTURE and [2] "os.arch".
     *
     * @return the architecture of this system
     */
    private static String getSystemArchitectureByPrecedence() {
        String arch = System.getenv("PROCESSOR_ARCHITECTURE");
        if (arch != null) {
            // The suffix records which source produced the value, e.g. "AMD64
            // (PROCESSOR_ARCHITECTURE)"; values from PROCESSOR_ARCHITEW6432 carry no suffix.
            return arch + " (PROCESSOR_ARCHITECTURE)";
        }

        // Off Windows, both environment variables are usually unset, so the JVM property is the
        // fallback.
        return System.getProperty("os.arch") + " (os.arch)";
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
        // A null or empty map is rejected here, so translateData can assume a non-null map.
        if (map == null || map.isEmpty()) {
            throw new InvalidDataException("GA attribute data must be set for all GA events. Failed for: "
                    + pInfo.getType().toString() + " (" + pInfo.getEventID() + ")");
        }

        // Both Category and Label must be present; any other keys are optional.
        if (!(map.containsKey(UBAttributeKey.CATEGORY) && map.containsKey(UBAttributeKey.LABEL))) {
            throw new InvalidDataException("GA events must contain Category and Label. Failed for: "
                    + pInfo.getType().toString() + " (" + pInfo.getEventID() + ")");
        }
    }
}

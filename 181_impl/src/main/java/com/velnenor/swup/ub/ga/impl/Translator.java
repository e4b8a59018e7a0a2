package com.velnenor.swup.ub.ga.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.swup.ub.ga.api.GAConfiguration;
import com.velnenor.swup.ub.ga.api.exceptions.InvalidDataException;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Translating the UserBehaviorInfo-hits into Google Analytics hits.
 */
public class Translator {

    /**
     * Translates each UserBehaviorInfo into one URL-encoded-style GA event hit; several hits go to
     * the batch path, one per line.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final GAConfiguration aConfig;

    // Common tracking parameters for ALL requests
    private static final String PARAMETER_VERSION = "v";
    private static final String PARAMETER_TRACKING_ID = "tid";
    private static final String PARAMETER_TYPE = "t";
    private static final String PARAMETER_CLIENT_ID = "cid";
    private static final String PARAMETER_USER_LANGUAGE = "ul";

    // Localization
    private static final String GA_LANGUAGE_ENGLISH = "en-us";
    private static final String GA_LANGUAGE_CHINESE = "zh-cn";
    private static final String OSGI_LANGUAGE_ATTRIBUTE = "osgi.nl";
    private static final String OSGI_LANGUAGE_CHINESE = "zh";

    /**
     * Creates a new Translator.
     */
    public Translator(final GAConfiguration config) {
        aConfig = config;
    }

    /**
     * Translates the {@link UserBehaviorInfo} objects into Google Analytics Hits
     *
     * @param infos
     *            the UserBehaviorInfo objects to translate
     * @return an HttpPost object including the Google Analytics Hits
     * @throws InvalidDataException
     */
    public HttpPost translateInfo(final List<UserBehaviorInfo> infos) throws InvalidDataException {

        String path;
        // Two or more events go to the batch path; exactly one goes to the single path.
        if (infos.size() > 1) {
            path = aConfig.getBatchPath();
        } else {
            path = aConfig.getSinglePath();
        }
        HttpPost post = new HttpPost(path);

        StringBuilder hit;
        StringBuilder payload = new StringBuilder();

        for (UserBehaviorInfo info : infos) {
            // The whole batch is rejected with InvalidDataException if any event fails validation;
            // nothing is sent.
            checkValidData(info);

            hit = new StringBuilder();
            hit.append(getStatics());
            hit.append(translateData(info));

            // Separate hits on a new line if multiple hits
            hit.append("\n");

            payload.append(hit);
        }

        StringEntity entity = new StringEntity(payload.toString(), StandardCharsets.UTF_8.name());
        aLogger.trace("GA Translator created the following hit string: " + payload.toString());
        post.setEntity(entity);
        return post;
    }

    /**
     * Returns the event tracking fields
     */
    private static String translateData(final UserBehaviorInfo info) {
        StringBuilder data = new StringBuilder();
        if (!info.getAttributeMap().isEmpty()) {
            // Add all attributes
            info.getAttributeMap().keySet().forEach(key -> {
                // Attribute values are URL encoded before they are appended.
                data.append("&" + key.getGAKey() + "=" + encodeValue(info.getAttributeMap().get(key)));
            });
        }

        // Add Event Action, i.e. type of the hit
        data.append("&ea=" + info.getType().name());

        return data.toString();
    }

    /**
     * URL encodes a single parameter value as UTF-8
     */
    private static String encodeValue(final Object value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    /**
     * Returns all common tracking parameters for ALL GA hits Static values have been set in the GA Configuration already
     */
    private String getStatics() {
        // Gives e.g. "v=1&tid=<id>&cid=<gaid>&ul=en-us&t=event", which translateData then extends
        // with "&key=value" pairs.
        StringBuilder data = new StringBuilder();

        // Add all static data
        data.append(PARAMETER_VERSION + "=");
        data.append(Integer.toString(aConfig.getAPIVersion()));
        data.append("&");
        data.append(PARAMETER_TRACKING_ID + "=");
        data.append(aConfig.getTrackingID());
        data.append("&");
        data.append(PARAMETER_CLIENT_ID + "=" + aConfig.getGAID());
        data.append("&");
        data.append(PARAMETER_USER_LANGUAGE + "=" + getLocalization());
        data.append("&");
        data.append(PARAMETER_TYPE + "=" + "event");

        return data.toString();
    }

    /**
     * Validate the {@link UserBehaviorInfo} data
     */
    private static void checkValidData(final UserBehaviorInfo info) throws InvalidDataException {

        // Check Attribute data
        Map<?, ?> map = info.getAttributeMap();
        // Category and label are both required; other attribute keys are optional.
        if (map == null || map.isEmpty()) {
            throw new InvalidDataException("GA attribute data must be set for all GA events. Failed for: " + info.getType().toString() + " (" + info.getEventID() + ")");
        }

        // Check Category and Label
        if (!map.containsKey(UBAttributeKey.CATEGORY) || !map.containsKey(UBAttributeKey.LABEL)) {
            throw new InvalidDataException("GA events must contain Category and Label. Failed for: " + info.getType().toString() + " (" + info.getEventID() + ")");
        }
    }

    /**
     * Maps the OSGi language to a GA language; only English (US) and Chinese (CN) are used
     */
    private static String getLocalization() {
        String language = System.getProperty(OSGI_LANGUAGE_ATTRIBUTE);
        // Only an exact "zh" maps to Chinese. Values such as "zh_CN" or any other language fall
        // back to en-us.
        if (language != null && !language.isEmpty() && language.equals(OSGI_LANGUAGE_CHINESE)) {
            return GA_LANGUAGE_CHINESE;
        } else {
            return GA_LANGUAGE_ENGLISH;
        }
    }

}

package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

/**
 * The preferences available in the Core NG service.
 */
public class NGPreferences {

    /** The qualifier for the preferences. */
    private static final String QUALIFIER = "ng";

    /**
     * Default preference key for determining whether script distribution is
     * enabled.
     */
    public static final PreferenceKey<Boolean> SCRIPT_DISTRIBUTION_ENABLED =
            new PreferenceKey<Boolean>(QUALIFIER, "script.distribution.enabled", false,
                    PreferenceKey.ScopeType.DEFAULT);

    /** Enables static data. */
    public static final PreferenceKey<Boolean> STATIC_DATA_ENABLED =
            new PreferenceKey<Boolean>(QUALIFIER, "static.data.enabled", false,
                    PreferenceKey.ScopeType.DEFAULT);

    /** Application Sync support. */
    public static final PreferenceKey<Boolean> APPLICATION_SYNC_ENABLED =
            new PreferenceKey<Boolean>(QUALIFIER, "application.sync.enabled", false,
                    PreferenceKey.ScopeType.DEFAULT);

    /** Default constructor is private since this class should not be instantiated. */
    private NGPreferences() {
    }

    /**
     * The format used for script distribution, "SER" by default.
     */
    public static final PreferenceKey<String> SCRIPT_DISTRIBUTION_FORMAT =
            new PreferenceKey<String>(QUALIFIER, "script.distribution.format", "SER",
                    PreferenceKey.ScopeType.DEFAULT);

    /**
     * The format used for static data, "SER" by default.
     */
    public static final PreferenceKey<String> STATIC_DATA_FORMAT =
            new PreferenceKey<String>(QUALIFIER, "static.data.format", "SER",
                    PreferenceKey.ScopeType.DEFAULT);

    /** Feedback preference key */
    public static final PreferenceKey<Boolean> FEEDBACK_ENABLED =
            new PreferenceKey<Boolean>(QUALIFIER, "feedback.enabled", false,
                    PreferenceKey.ScopeType.DEFAULT);

    /**
     * Feedback URL preference key.
     */
    public static final PreferenceKey<String> FEEDBACK_URL =
            new PreferenceKey<String>(QUALIFIER, "feedback.url",
                    "http://feedback.example/fq/ServiceClientDbServlet",
                    PreferenceKey.ScopeType.DEFAULT);

    /** Upload client events preference key */
    public static final PreferenceKey<Boolean> CLIENT_EVENT_UPLOAD_DISABLED =
            new PreferenceKey<Boolean>(
                    QUALIFIER, "feedback.eventupload.disabled",
                    false, PreferenceKey.ScopeType.DEFAULT);

    /** Disabling/enabling server login */
    public static final PreferenceKey<Boolean> SERVER_LOGIN_DISABLED =
            new PreferenceKey<Boolean>(QUALIFIER, "server.login.disabled", false,
                    PreferenceKey.ScopeType.DEFAULT);

    /** A comma separated string of resource path names. */
    public static final PreferenceKey<String> RESOURCE_PATH_LIST =
            new PreferenceKey<String>(
                    QUALIFIER, "resource.path.list",
                    "TAC8, TAC8/CDA, ManufacturerCode/CDA, TAC8/Language, Model/CDA",
                    PreferenceKey.ScopeType.DEFAULT);

    /** User ID which was last used to log in. */
    public static final PreferenceKey<String> USER_ID =
            new PreferenceKey<String>(QUALIFIER,
                    "user.id",
                    "", PreferenceKey.ScopeType.DEFAULT);

    /** The name of the user which was last used to log in. */
    public static final PreferenceKey<String> USERNAME =
            new PreferenceKey<String>(QUALIFIER,
                    "user.name",
                    "", PreferenceKey.ScopeType.DEFAULT);

    /**
     * Returns a list of PreferenceKeys, these are the public static final parameters
     * in this class.
     *
     * @return A list of PreferenceKeys found in this class.
     * @throws IllegalAccessException If an exception occurs in "Field.get(Object)".
     */
    public static List<PreferenceKey<?>> getList() throws IllegalAccessException {
        // The result order is whatever getDeclaredFields returns, and Java does not guarantee that
        // order, so callers must not rely on the keys coming back in declaration order.
        List<PreferenceKey<?>> list = new LinkedList<PreferenceKey<?>>();
        // This also returns the private QUALIFIER field and any other non-key fields, so the
        // filter below is what limits the result to preference keys.
        Field[] fields = NGPreferences.class.getDeclaredFields();
        for (Field field : fields) {
            Class<?> type = field.getType();
            // All items of type PreferenceKey are public static final
            if (field.getModifiers() == (Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL)
                    && type == PreferenceKey.class) {
                // For a static field the object argument of Field.get is ignored, so passing the
                // class object is enough to read the value.
                list.add((PreferenceKey<?>)field.get(NGPreferences.class));
            }
        }
        return list;
    }
}

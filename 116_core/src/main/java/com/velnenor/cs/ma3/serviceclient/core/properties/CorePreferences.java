package com.velnenor.cs.ma3.serviceclient.core.properties;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * A collection of preference keys.
 *
 */
public final class CorePreferences {

    /**
     * URL to use when looking for updated resources.
     */
    public static final PreferenceKey<String> RESOURCE_URL_ROOT =
            new PreferenceKey<String>("ng", "resource.url",
                    "http://software.vendor.example/ns", PreferenceKey.ScopeType.DEFAULT);

    /**
     * URL to use during testing.
     */
    public static final PreferenceKey<String> RESOURCES_TEST_URL =
            new PreferenceKey<String>("ng", "resource.test.uri",
                    "no-cache", PreferenceKey.ScopeType.DEFAULT);

    /**
     * Whether or not automatic device cleanup is enabled or not.
     */
    public static final PreferenceKey<Boolean> DEVICE_INSTANCE_CLEANUP_ENABLED =
            new PreferenceKey<Boolean>("device.instance.cleanup", "enabled",
                    Boolean.FALSE, PreferenceKey.ScopeType.DEFAULT);

    /**
     * Checking if enabled will occur at this interval.
     */
    public static final PreferenceKey<Long> DEVICE_INSTANCE_CLEANUP_INTERVAL =
            new PreferenceKey<Long>("device.instance.cleanup", "interval", Long
                    .valueOf(10 * 60 * 1000), PreferenceKey.ScopeType.INSTANCE);

    /**
     * The maximum number of devices that will be removed when a cleanup is performed. This is to
     * avoid long running deletes when many devices are found.
     */
    public static final PreferenceKey<Integer> DEVICE_INSTANCE_CLEANUP_LIMIT =
            new PreferenceKey<Integer>("device.instance.cleanup", "limit", Integer.valueOf(50),
                    PreferenceKey.ScopeType.INSTANCE);

    /**
     * This class only holds constants and is not meant to be instantiated.
     */
    private CorePreferences() {
        // Hidden
    }

}

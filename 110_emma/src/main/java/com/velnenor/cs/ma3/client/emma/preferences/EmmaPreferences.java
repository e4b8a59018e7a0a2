/*
 * Declares the typed preference keys for EMMA as static constants. Each key pairs a qualifier
 * node, a key name, a default value and a scope. Both developerworld flags and the Phoenix
 * transition period use default scope. The user credentials and the licenses folder use instance
 * scope.
 */
package com.velnenor.cs.ma3.client.emma.preferences;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

import java.io.File;

/**
 * Preferences classes are collections of static members of PreferenceKeys
 * Here are all preference keys for EMMA.
 *
 */
public final class EmmaPreferences {

    //  Qualifier ids
    private static final String QUALIFIER_DEFAULT = "emma";
    /**
     * Qualifier used here only by LICENSES_FOLDER, which puts that key in a node separate from the
     * plain emma keys.
     */
    private static final String QUALIFIER_EMMA_UI = "emma.ui";
    /**
     * Qualifier shared by the two developerworld flags, DEVELOPERWORLD and DEVELOPERWORLD_LOGIN.
     */
    private static final String QUALIFIER_DEVEOLPERWORLD = "developerworld";

    /**
     * Private constructor, so the class cannot be instantiated and its keys are read through
     * static access.
     */
    private EmmaPreferences() {
        // Hidden Constructor
    }


    /************************************************
     *  Developerworld
     ************************************************/

    public static final PreferenceKey<Boolean> DEVELOPERWORLD = new PreferenceKey<Boolean>(
            QUALIFIER_DEVEOLPERWORLD,
            "enable",
            false,
            PreferenceKey.ScopeType.DEFAULT);

    /**
     * Login flag, which is false unless a stored value overrides it.
     */
    public static final PreferenceKey<Boolean> DEVELOPERWORLD_LOGIN = new PreferenceKey<Boolean>(
            QUALIFIER_DEVEOLPERWORLD,
            "login",
            false,
            PreferenceKey.ScopeType.DEFAULT);

    /**
     * Stored at instance scope, like the password below.
     */
    public static final PreferenceKey<String> USER_NAME = new PreferenceKey<String>(
            QUALIFIER_DEFAULT,
            "user.name",
            "",
            PreferenceKey.ScopeType.INSTANCE);

    public static final PreferenceKey<String> USER_PASSWORD = new PreferenceKey<String>(
            QUALIFIER_DEFAULT,
            "user.password",
            "",
            PreferenceKey.ScopeType.INSTANCE);

    /**
     * The Phoenix transition period the client is in: "one", "two" or "three", matched without
     * regard to case against PhoenixChecker.TransitionPeriod.
     */
    public static final PreferenceKey<String> PHOENIX_TRANSITION_PERIOD = new PreferenceKey<String>(
            QUALIFIER_DEFAULT,
            "phoenix.transition.period",
            "one",
            PreferenceKey.ScopeType.DEFAULT);


    /**
     * The default is computed once, when the class loads, from the JVM's working directory. For
     * example, a working directory of /opt/emma gives /opt/emma/licenses on Unix-like systems.
     */
    public static final PreferenceKey<String> LICENSES_FOLDER = new PreferenceKey<String>(
            QUALIFIER_EMMA_UI,
            "licenses.folder",
            System.getProperty("user.dir") + File.separator + "licenses",
            PreferenceKey.ScopeType.INSTANCE);

}

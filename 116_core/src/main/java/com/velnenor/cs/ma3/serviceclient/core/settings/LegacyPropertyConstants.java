package com.velnenor.cs.ma3.serviceclient.core.settings;

/**
 * This class contains constants for each of the properties used in EMMA.
 */

public interface LegacyPropertyConstants {

    /**
     * Property key for user id.
     */
    public static final String SESSION_PROPERTY_USER_ID = "USER_ID";
}

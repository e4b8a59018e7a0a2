package com.velnenor.cs.ma3.client.emma;

/**
 * List of system property keys for EMMA.
 */
public interface SystemPropertyKeys {

    /**
     * Property key for exiting EMMA without confirmation.
     */
    String EXIT_WITHOUT_CONFIRMATION = "emma.exitWithoutConfirm";

    /**
     * Property key for the EMMA username.
     */
    String EMMA_USERNAME = "emma.username";

    /**
     * Property key for the EMMA password.
     */
    String EMMA_PASSWORD = "emma.password";
}

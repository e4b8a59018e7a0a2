package com.velnenor.cs.ma3.client.emma.internal;

/**
 * List of application specific constants.
 */
public interface EmmaConstants {
    /**
     * This symbolic name is also stated in plug-in manifest file.
     */
    String BUNDLE_SYMBOLIC_NAME = "cs.ma3.client.emma";
}

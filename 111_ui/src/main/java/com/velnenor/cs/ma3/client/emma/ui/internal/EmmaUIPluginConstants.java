package com.velnenor.cs.ma3.client.emma.ui.internal;

/**
 * Plug-in constants.
 */
public interface EmmaUIPluginConstants {

    /**
     * The id of the plug-in.
     */
    String PLUGIN_ID = "com.velnenor.cs.ma3.client.emma.ui";

}

package com.velnenor.cs.ma3.client.emma.ui;

/**
 * A set of global system property keys that should be uniquely defined for hole Emma.
 */
public interface UISystemPropertyKeys {

    /**
     * Should automatic connect be active on EMMA startup.
     */
    String EMMA_DISABLE_AUTO_CONNECTOR_SELECTION = "emma.disableAutomaticConnectorSelection";

}

package com.velnenor.cs.ma.client.eventservice.api.events.ub;

/**
 * This enum represents the UserBehavior attribute key.
 * 
 */

public enum UBAttributeKey {
    /**
     * UBAttributeKey for the event category
     */
    CATEGORY("ec"),
    /**
     * UBAttributeKey for the event label
     */
    LABEL("el"),
    /**
     * UBAttributeKey for the event action
     */
    ACTION("ea"),
    /**
     * UBAttributeKey for the event value
     */
    EVENT_VALUE("ev"),
    /**
     * UBAttributeKey for the numeric event value (custom metric)
     */
    EVENT_NUMERIC_VALUE("cm1"),
    /**
     * UBAttributeKey for the download speed (custom metric)
     */
    DL_SPEED_NUMERIC("cm2"),
    /**
     * UBAttributeKey for the USB speed (custom dimension)
     */
    USB_SPEED("cd2");

    /**
     * Each constant holds a short code, such as "ec" for CATEGORY; these codes are what getGAKey
     * returns to callers.
     */
    private String aGAKey;

    /**
     * Constructor that creates a UBAttributeKey constant with an google analytics key
     * 
     * @param value The Google Anlytics (GA) key value used to reference the parameter in the GA module code
     * 
     */
    private UBAttributeKey(String value) {
        aGAKey = value;
    }

    /**
     * Get the Google Analytics key value.
     * 
     * @return The key value used to reference the parameter in the Google Analytics module code
     */
    public String getGAKey() {
        // The codes are two or three characters long and distinct across constants, so each maps
        // to exactly one attribute.
        return aGAKey;
    }
}

/*
 * Topic strings used with EmmaEventBroker and the underlying E4 event broker. Publishers and
 * subscribers must use identical strings. The slash-separated levels let an OSGi subscriber match
 * a whole group with a trailing wildcard, such as every topic under FLASH.
 */
package com.velnenor.cs.ma3.client.emma.events;

/**
 * Eclipse Emma event topics.
 */
public class EmmaEventTopics 
{
    /**
     * EmmaEventBroker.setStatusText posts this topic asynchronously, with the message string as
     * the event data.
     */
    public static final String TOPIC_STATUS_TEXT = "STATUS/TEXT";

    // Jobhandling 
    public static final String TOPIC_JOB_EXECUTION_START = "JOBS/EXECUTION/START";
    public static final String TOPIC_JOB_EXECUTION_END = "JOBS/EXECUTION/END";
    public static final String TOPIC_JOB_EXECUTION_CANCEL = "JOBS/EXECUTION/CANCEL";

    // Flash
    public static final String TOPIC_FLASH_START = "FLASH/START";
    public static final String TOPIC_FLASH_ERROR = "FLASH/ERROR";
    public static final String TOPIC_FLASH_END_SUCCESS = "FLASH/END/SUCCESS";
    public static final String TOPIC_FLASH_END_ERROR = "FLASH/END/ERROR";
    public static final String TOPIC_FLASH_CONFIG_ITEMS_CHANGE = "FLASH/CONFIGD/ITEMS/CHANGE";
    public static final String TOPIC_HELP_CHANGE = "HELP/CHANGE";

    public static final String TOPIC_SELECTED_PROJECT_CHANGED = "SELECTED/PROJECT/CHANGE";
    public static final String TOPIC_SELECTED_DEVICE_CHANGED = "SELECTED/DEVICE/CHANGE";

    public static final String TOPIC_DEVICE_INFO_FETCHED = "DEVICE/INFO/FETCHED";
    public static final String TOPIC_DEVICE_CONNECT = "DEVICE/CONNECT";
    public static final String TOPIC_DEVICE_DISCONNECT = "DEVICE/DISCONNECT";

    /**
     * EmmaEventBroker.notifyPreferencesChanged posts this asynchronously, with an empty string as
     * data.
     */
    public static final String TOPIC_PREFERENCES_CHANGED = "PREFERENCES/CHANGED";

    /**
     * EmmaEventBroker.notifyConnectionStateChange sends this synchronously, so it returns only
     * after the subscribers have run.
     */
    public static final String TOPIC_CONNECTION_STATE_CHANGED = "CONNECTION/STATE/CHANGE";
}

package com.sonyericsson.cs.logging;

/**
 * Keys of the logging preferences, stored in the configuration scope under the "logging" node.
 */
public enum LogPreferences {
    /** The log level to use when the program starts. */
    LOG_LEVEL_AT_STARTUP
}

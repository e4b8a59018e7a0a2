package com.velnenor.cs.ess.shared.util;

/**
 * Used to specify whether to ignore case or compare using case sensitivity.
 */
public enum CaseSensitivity {
    /**
     * Signals that a case sensitive comparison should be done.
     */
    CASE_SENSITIVE,

    /**
     * Signals that a case insensitive comparison should be done.
     */
    CASE_INSENSITIVE
}

package com.velnenor.cs.ess.shared.software;

/**
 * Holds properties regarding SIM lock customization regarding certain customization types
 */
public enum SimLockCustomizeProperty {
    /**
     * Enforce SIM lock for a certain customization type
     */
    YES,
    /**
     * Do not enforce SIM lock for a certain customization type
     */
    NO
}

/*
 * Lists the outcomes that end a device session.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

public enum ExitState {
    IDENTIFICATION_FAILED,
    SERVICE_SEARCH_FAILED,
    NO_SERVICE_AVAILABLE,
    NO_SERVICE_SELECTED,
    SERVICE_DOWNLOAD_FAILED,
    SERVICE_EXECUTION_FAILED,
    SERVICE_SUCCESSFUL;

    /**
     * Exact, case-sensitive match on the constant name that returns null for an unknown or null
     * name instead of throwing like valueOf.
     */
    public static ExitState parse(String theName) {
        for (ExitState aEs : values()) {
            if (aEs.name().equals(theName)) {
                return aEs;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name();
    }

}

/*
 * Names the ways a device session can end: six failure or no-service outcomes and one success,
 * with conversion to and from text.
 */
package com.velnenor.cs.ma3.serviceclient.core.device.session;

public enum ExitState {
    IDENTIFICATION_FAILED, SERVICE_SEARCH_FAILED, NO_SERVICE_AVAILABLE, NO_SERVICE_SELECTED,
    SERVICE_DOWNLOAD_FAILED, SERVICE_EXECUTION_FAILED, SERVICE_SUCCESSFUL;

    /**
     * Matches the constant name exactly and case-sensitively, so "SERVICE_SUCCESSFUL" parses, but
     * "service_successful" or null gives null.
     */
    public static ExitState parse(String text) {
        for (ExitState state : ExitState.values()) {
            if (state.name().equals(text)) {
                return state;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Pinning the text to name() keeps parse(toString()) returning the same constant.
        return name();
    }

}

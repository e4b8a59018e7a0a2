/*
 * Three release states, each with a lower-case display name returned by getDisplayName.
 */
package com.velnenor.cs.ess.shared.service;

public enum ReleaseState {
    RELEASED("released"), TEST("test"), OTHER("other");

    private final String aDisplayName;

    ReleaseState(String pDisplayName) {
        aDisplayName = pDisplayName;
    }

    public String getDisplayName() {
        return aDisplayName;
    }

}

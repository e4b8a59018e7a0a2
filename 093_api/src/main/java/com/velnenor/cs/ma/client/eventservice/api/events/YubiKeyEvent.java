/*
 * Carries one flag, set at construction and read through isAdded, that tells whether the key was
 * added (true) or not (false).
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public class YubiKeyEvent extends AbstractEvent {

    private final boolean aIsAdded;

    public YubiKeyEvent(boolean pAdded) {
        aIsAdded = pAdded;
    }

    public boolean isAdded() {
        return aIsAdded;
    }
}

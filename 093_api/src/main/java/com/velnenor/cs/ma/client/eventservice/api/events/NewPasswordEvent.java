/*
 * Carries a new password string, stored at construction and returned unchanged by getPassword; no
 * user-behavior record is built.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public class NewPasswordEvent extends AbstractEvent {

    private final String aPassword;

    public NewPasswordEvent(String pPassword) {
        aPassword = pPassword;
    }

    public String getPassword() {
        return aPassword;
    }
}

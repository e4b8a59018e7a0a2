/*
 * Carries the user name, data path and ClientInfo of a login, all fixed at construction and
 * returned unchanged by their getters. No user-behavior record is built, and none of the three
 * values is checked for null.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public class UserLoggedInEvent extends AbstractEvent {

    private final String aUserName;
    private final String aDataPath;
    private final ClientInfo aClientInfo;

    public UserLoggedInEvent(String pUserName, String pDataPath, ClientInfo pClientInfo) {
        aUserName = pUserName;
        aDataPath = pDataPath;
        aClientInfo = pClientInfo;
    }

    public String getUserName() {
        return aUserName;
    }

    public String getDataPath() {
        return aDataPath;
    }

    public ClientInfo getClientInfo() {
        return aClientInfo;
    }
}

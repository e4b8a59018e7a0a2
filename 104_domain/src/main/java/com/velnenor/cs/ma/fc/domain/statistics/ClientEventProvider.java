/*
 * Declares a single source of client events, returned as a list.
 */
package com.velnenor.cs.ma.fc.domain.statistics;

import com.sonyericsson.cs.ma3.common.data.serviceclient.ClientEvent;

import java.util.List;

public interface ClientEventProvider {
    List<ClientEvent> getClientEvents();
}

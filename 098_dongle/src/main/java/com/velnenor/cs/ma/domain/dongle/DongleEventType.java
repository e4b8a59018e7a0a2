/*
 * Kinds of event recorded against a dongle in its history.
 */
package com.velnenor.cs.ma.domain.dongle;

public enum DongleEventType {
    CREATE,
    UPDATE,
    VIEW_PIN,
    VIEW_PUK,
    UPDATE_PIN,
    INACTIVATE
}

/*
 * Field and view permissions that DongleLocation grants per role.
 */
package com.velnenor.cs.ma.domain.dongle;

public enum DongleField {
    COMMENT,
    VALID,
    MARKET_ADMIN_GROUP,
    OWNER,
    BLACKLISTED,
    DISABLED,
    PIN,
    PUK,
    VIEW_PIN,
    VIEW_PUK,
    VIEW_HISTORY
}

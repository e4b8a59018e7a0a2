package com.velnenor.cs.ma.domain.dongle;

/**
 * Roles of the administrators that handle dongles. The role decides which location transitions and which dongle
 * fields are open; GLOBAL_ADMIN gets the most.
 */
public enum Role {
    GLOBAL_ADMIN,
    MARKET_ADMIN
}

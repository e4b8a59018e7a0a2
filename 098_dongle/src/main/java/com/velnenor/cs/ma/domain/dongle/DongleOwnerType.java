/*
 * Owner kinds that choose which assignment transitions DongleLocation offers.
 */
package com.velnenor.cs.ma.domain.dongle;

public enum DongleOwnerType {
    INTERNAL_USER, SERVICE_LOCATION
}

package com.velnenor.cs.ma.domain.service;

/**
 * A requirement that a service has on the phone for it to be possible to run.
 */
public enum ServiceRequirement {
    /**
     * Before running the service you have to see to that there is at least 10% free storage.
     */
    CONFIRM_STORAGE_AT_LEAST_10_PERCENT;
}

package com.velnenor.cs.ma.domain.service;

/**
 *
 * If a service is blocked it can not be performed. This enum represents why service was blocked.
 *
 */
public enum ServiceBlocker {
    ALREADY_ACTIVATED,
    ROLLBACK_SERVICE,
    ROLLBACK_SERVICE_NFC,
    EXPORT_ONLY,
    ANDROID_VERSION_BLOCKED,
    ANDROID_VERSION_NOT_VALID,
}

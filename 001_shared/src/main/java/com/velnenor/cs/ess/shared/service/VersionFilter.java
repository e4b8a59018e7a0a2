/*
 * Five filter choices over versions, carrying no data of their own.
 */
package com.velnenor.cs.ess.shared.service;

public enum VersionFilter {
    ALL, PREVIOUS, RELEASED, TEST, EVER_RELEASED
}

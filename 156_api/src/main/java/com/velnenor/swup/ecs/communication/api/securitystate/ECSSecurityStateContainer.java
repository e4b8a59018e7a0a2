/*
 * Read-only bundle of security states with a numeric synchronization date and a last-modified
 * value kept as a string.
 */
package com.velnenor.swup.ecs.communication.api.securitystate;

import com.velnenor.cs.ma.domain.security.SecurityState;

import java.util.List;

public interface ECSSecurityStateContainer {
    List<SecurityState> getSecurityStates();

    long getSynchronizationDate();

    String getLastModified();
}

/*
 * Pairs an access flag with an optional ServiceSynchronizationException; a null exception is
 * wrapped as an empty Optional, so getException never returns null.
 */
package com.velnenor.cs.ma.fc.domain.service;

import java.util.Optional;

public class ServiceUserAccessInfo {

    private final boolean aAccess;

    private final Optional<ServiceSynchronizationException> aException;

    public ServiceUserAccessInfo(boolean pAccess, ServiceSynchronizationException pException) {
        this.aAccess = pAccess;
        this.aException = Optional.ofNullable(pException);
    }

    public boolean hasAccess() {
        return this.aAccess;
    }

    public Optional<ServiceSynchronizationException> getException() {
        return this.aException;
    }

}

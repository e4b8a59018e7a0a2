/*
 * Unchecked exception for service cache failures, with or without a wrapped cause, so callers need
 * not declare it.
 */
package com.velnenor.cs.ma.fc.core.service;

public class ServiceCacheException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceCacheException(final String pMessage, final Throwable pThrowable) {
        super(pMessage, pThrowable);
    }

    public ServiceCacheException(final String pMessage) {
        super(pMessage);
    }

}

package com.velnenor.cs.ma.domain.service;

/**
 * Provides a generic service id.
 *
 */
public interface ServiceId {

    public String getAsString();

    public String getIdWithoutPrefix();

}

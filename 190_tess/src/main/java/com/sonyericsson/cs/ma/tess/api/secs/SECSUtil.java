package com.sonyericsson.cs.ma.tess.api.secs;

import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;

/**
 * Gives a service access to the activation dongle (SECS) that signs data for the device.
 */
public interface SECSUtil {

    /**
     * Ensures that an activation dongle is present and known by the server, so a service can
     * fail before it changes the device.
     *
     * @throws ServiceRuntimeException
     *             if the dongle is missing or the server cannot be reached, with the result type
     *             that tells why
     */
    void ensureDongleReady() throws ServiceRuntimeException;
}

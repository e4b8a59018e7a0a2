package com.velnenor.cs.ess.dist.representation.deviceservice;

/**
 * Names of all device services types.
 */
public enum DeviceServiceTypeName
{
    /**
     * Software update.
     */
    SOFTWARE_UPDATE,
    /**
     * Reinstall software update.
     */
    REINSTALL,
    /**
     * Re-customize software update.
     */
    RECUSTOMIZE,
    /**
     * Activation
     */
    ACTIVATION;
}

/*
 * Three constants, BEFORE, AFTER and TARGET, naming a device update context.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute;

public enum DeviceUpdateContext {
    BEFORE,
    AFTER,
    TARGET;
}

package com.velnenor.cs.device.io.generic.servicelogic;

/**
 * Common type of the protocol specific service logic utilities (S1, FX Tool, DFU), which extend
 * it with their own operations.
 */
public interface GenericServiceLogicUtils {
}

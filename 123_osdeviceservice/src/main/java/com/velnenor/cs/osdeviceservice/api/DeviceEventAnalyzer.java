package com.velnenor.cs.osdeviceservice.api;

/**
 * Callers hand each added or removed device node event to analyze.
 */
public interface DeviceEventAnalyzer {

    /**
     * Check for device added or removed events
     *
     * @param pDevice
     */
    void analyze(DeviceNodeEvent pDevice);

}

/*
 * Records usage events when an unsupported device node is connected. Every call logs a generic
 * ignored-node event. The unsupported-device event is logged once per distinct VidPid for the life
 * of the instance.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.util.HashSet;
import java.util.Set;

/**
 * <p> 
 * Responsibility: 
 * Do usage of connection of unsupported android devices.
 * </p>
 *
 */
class UnsupportedDeviceStats {
    
    private UsageEventLogger aUsageLogger;

    /**
     * VidPid values already logged. The set only grows, and lookups depend on how VidPid defines
     * equality and hashing.
     */
    private final Set<VidPid> aLoggedVidPidSet;
 

    /**
     * Only package private Constructor.
     * @param aUsageLogger the usage logger to use internally for logging
     */
    UnsupportedDeviceStats(final UsageEventLogger aUsageLogger) {
        this.aUsageLogger = aUsageLogger;
        aLoggedVidPidSet = new HashSet<VidPid>();
    }

    void unsupportedDeviceNode(DeviceNode aDeviceNode) {
        aUsageLogger.logUsage("connect_ignoredDeviceNode");
        final VidPid vidPid = aDeviceNode.getVidPid();
        if (isNewUnsupportedDevice(vidPid)) {
            aUsageLogger.logUsage("connect_unsupportedDevice", vidPid);
        }
    }

    private boolean isNewUnsupportedDevice(final VidPid aVidPid) {
        if (aVidPid != null) {
            if (aLoggedVidPidSet.contains(aVidPid)) {
                return false;
            }
            aLoggedVidPidSet.add(aVidPid);
            return true;
        }
        // A null VidPid is never stored, so every node without one logs the unsupported-device
        // event again.
        return true;
    }

}

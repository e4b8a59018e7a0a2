package com.velnenor.cs.ma.domain.util;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.security.RollbackCounters;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Utility class for check on Device Rollback counter
 * 
 */
public final class RollbackCounterUtil {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private RollbackCounterUtil() {
    }

    /**
     * Check if Device Rollback Counters has higher values than Service Rollback Counters. When higher values are found, these are added to new list of
     * RollbackCounters that will be returned to caller and might see which RollbackCounter was causing the blocking.
     * If no higher values (or no service values) are found an empty list is returned.
     * 
     * @param pId id of the service
     * @param pIdentifiers of Device Rollback Counters where counter values are stored.
     * @param pServiceRollbackCounters values stored in Service
     * 
     * @return a list of the RollBackCounters that are not allowed to execute the service on the device (device values higher than
     *         service values). Never null; empty when all rollback counters in device are correct compared to Service.
     */
    public static List<RollbackCounters> getBlockingRollbackCounters(ServiceId pId, Map<String, String> pIdentifiers, Set<RollbackCounter> pServiceRollbackCounters) {
        // A null map is rejected up front, while a null service set is accepted.
        if (pIdentifiers == null) {
            throw new IllegalArgumentException("Identifiers must not be null");
        }

        // A service without counters never blocks, whatever the device holds.
        if (pServiceRollbackCounters == null || pServiceRollbackCounters.isEmpty()) {
            // Service does not have any value, so any rollback counters on device are allowed and an
            // empty list is returned.
            return Collections.emptyList();
        }

        // Counters are checked in enum declaration order, so blocking counters are returned in
        // that order.
        Iterator<RollbackCounters> vIter = EnumSet.allOf(RollbackCounters.class).iterator();
        List<RollbackCounters> vBlockingRollbackCounters = new ArrayList<>();
        while (vIter.hasNext()) {
            // Check all current rollback counter subjects
            RollbackCounters vCurrentRollbackCounter = vIter.next();
            String vStrDeviceRollbackCounter = pIdentifiers.get(vCurrentRollbackCounter.getIdentifierName());
            // A counter the device does not report is never treated as blocking.
            if (vStrDeviceRollbackCounter == null) {
                // Device does not has this identifier, continue with next identifier.
                continue;
            }
            long vDeviceRollbackCounter;
            try {
                vDeviceRollbackCounter = Long.parseLong(vStrDeviceRollbackCounter);
            } catch (NumberFormatException pNFE) {
                aLogger.error("RollbackCounter format error in device: " + vStrDeviceRollbackCounter
                        + ". Will not allow execution of service.", pNFE);
                throw pNFE;
            }
            // Keys are matched ignoring case. If the service has several counters with the same
            // key, any one of them may be used.
            Optional<RollbackCounter> vServiceRollbackCounter = pServiceRollbackCounters.stream()
                    .filter(pRollbackCounter -> vCurrentRollbackCounter.getKey().equalsIgnoreCase(pRollbackCounter.getKey()))
                    .findAny();

            // Only a device value strictly greater than the service value blocks. Equal values are
            // allowed, and so is a counter the service does not define.
            if (vServiceRollbackCounter.isPresent()
                    && vDeviceRollbackCounter > vServiceRollbackCounter.get().getValue()) {
                aLogger.info("Device rollback counter higher than service (" + pId
                        + ") rollback counter. Value in device: " + vDeviceRollbackCounter
                        + ", value in service: " + vServiceRollbackCounter.get().getValue());
                vBlockingRollbackCounters.add(vCurrentRollbackCounter);
            }
        }
        return vBlockingRollbackCounters;
    }
}

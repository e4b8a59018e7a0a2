/*
 * Works out which blockers stop an ESS service from running on a device, using the device's
 * product identifiers as a key-value map. The public getBlockers runs five independent checks and
 * concatenates their results in a fixed order: already activated, NFC firmware rollback, software
 * rollback, export-only and Android version. Each check returns either an empty list or a list
 * with one blocker, so an empty result means nothing blocks the service. The overload taking a
 * collection of Identifier objects first converts them to a map. The checks share no state beyond
 * the logger.
 */
package com.velnenor.cs.ma.fc.domain.util;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifierUtil;
import com.velnenor.cs.ma.domain.security.RollbackCounters;
import com.velnenor.cs.ma.domain.service.ServiceBlocker;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.util.RollbackCounterUtil;
import com.velnenor.cs.ma.fc.domain.service.EssService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Details for Blocker check
 */
public final class BlockerChecker {

    /**
     * Shared by every check, both for info messages when a blocker is added and for the version
     * parse error.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger(BlockerChecker.class);

    /**
     * Only static methods are offered, so the class is never instantiated.
     */
    private BlockerChecker() {
    }

    /**
     * Several blockers can appear together because every check runs regardless of the others'
     * results.
     */
    public static List<ServiceBlocker> getBlockers(Map<String, String> pProductIdentifiers,
            EssService pCurrentService) {
        List<ServiceBlocker> vAlreadyActivatedBlockers = getAlreadyActivatedBlocker(pProductIdentifiers, pCurrentService);
        List<ServiceBlocker> vRollbackBlockersNFC = getRollbackNFCServiceBlocker(pProductIdentifiers, pCurrentService);
        List<ServiceBlocker> vRollbackBlockers = getRollbackServiceBlocker(pProductIdentifiers, pCurrentService);
        List<ServiceBlocker> vServiceNotFlashable = getServiceNotFlashableBlocker(pCurrentService);
        List<ServiceBlocker> vAndroidVersionBlockers = getAndroidVersionBlocker(pProductIdentifiers, pCurrentService);
        // flatMap keeps the call order above, and the result is collected into a new list rather
        // than returning any of the checks' own lists.
        return Stream.of(vAlreadyActivatedBlockers, vRollbackBlockersNFC, vRollbackBlockers,
                vServiceNotFlashable, vAndroidVersionBlockers).flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * Checks if device android-version is valid to perform the service.
     * For intermediate and target services the device version must be at most one step lower
     * than the service version
     * - e.g device version is Oreo, service version is Pie
     * An invalid version blocks target services with ANDROID_VERSION_BLOCKED and
     * intermediate services with ANDROID_VERSION_NOT_VALID.
     *
     * @param pProductIdentifiers current device data
     * @param pCurrentService current target version to be performed
     * @return list containing the android-version blocker if the version is not valid,
     * otherwise an empty list (also when a version is missing or cannot be parsed)
     */
    private static List<ServiceBlocker> getAndroidVersionBlocker(Map<String, String> pProductIdentifiers,
                                                                 EssService pCurrentService) {
        List<ServiceBlocker> vBlockers = Collections.emptyList();
        AndroidVersionUpdateType vAndroidVersionUpdateType = pCurrentService.getAndroidVersionUpdateType();
        // Only INTERMEDIATE and TARGET services are checked. Any other update type, including
        // null, leaves the empty list, because equals is called on the constant.
        if (AndroidVersionUpdateType.INTERMEDIATE.equals(vAndroidVersionUpdateType) ||
                AndroidVersionUpdateType.TARGET.equals(vAndroidVersionUpdateType)) {
            // Defaults of 0 make the comparison below 0 >= -1, so a missing device or service
            // version lets the service pass.
            int vDeviceAndroidVersionInt = 0;
            int vServiceAndroidVersionInt = 0;
            String vDeviceAndroidVersion = pProductIdentifiers.get("AndroidVersion");
            String vServiceAndroidVersion = pCurrentService.getAndroidVersion();
            if (vDeviceAndroidVersion != null && vServiceAndroidVersion != null) {
                try {
                    vDeviceAndroidVersionInt = Integer.parseInt(vDeviceAndroidVersion);
                    vServiceAndroidVersionInt = Integer.parseInt(vServiceAndroidVersion);
                } catch (NumberFormatException pExecption) {
                    // Both values are reset, so any parse failure falls back to 0 >= -1 and the
                    // check passes. It is only logged, never treated as a blocker.
                    vDeviceAndroidVersionInt = 0;
                    vServiceAndroidVersionInt = 0;
                    aLogger.error("Unable to parse android version. Skipping check", pExecption);
                }
            }

            // The device may be at most one version below the service. For example, device 8 and
            // service 9 gives 8 >= 8, which is valid, while device 7 and service 9 gives 7 >= 8,
            // which blocks. A device at or above the service version always passes.
            boolean vValidAndroidVersion = vDeviceAndroidVersionInt >= (vServiceAndroidVersionInt - 1);
            if (!vValidAndroidVersion) {
                vBlockers = AndroidVersionUpdateType.TARGET.equals(vAndroidVersionUpdateType) ?
                        Arrays.asList(ServiceBlocker.ANDROID_VERSION_BLOCKED) :
                        Arrays.asList(ServiceBlocker.ANDROID_VERSION_NOT_VALID);
            }
        }

        return vBlockers;
    }

    private static List<ServiceBlocker> getServiceNotFlashableBlocker(EssService pCurrentService) {
        // The blocker depends only on the service type, not on any device data.
        return pCurrentService.getType().isExportOnly() ?
                Arrays.asList(ServiceBlocker.EXPORT_ONLY) : Collections.emptyList();
    }

    private static List<ServiceBlocker> getAlreadyActivatedBlocker(Map<String, String> pProductIdentifiers,
                                                                   EssService pCurrentService) {
        ArrayList<ServiceBlocker> vBlockers = new ArrayList<>();
        // parseBoolean is true only for "true" in any case. A missing key yields null, which
        // parses to false, so devices without the identifier count as not activated.
        Boolean vActivated = Boolean.parseBoolean(pProductIdentifiers.get("Activated"));

        // Only ACTIVATION services are blocked by an activated device. Other service types pass
        // this check even on an activated device.
        if (vActivated && pCurrentService.getType().equals(ServiceType.ACTIVATION)) {
            aLogger.info("Service " + pCurrentService.getName()
                    + " marked as not runnable since the device is already activated");
            vBlockers.add(ServiceBlocker.ALREADY_ACTIVATED);
        }
        return vBlockers;
    }

    private static List<ServiceBlocker> getRollbackServiceBlocker(Map<String, String> pProductIdentifiers,
            EssService pCurrentService) {
        // The same helper call is repeated in the NFC check, so blocking counters are computed
        // twice per getBlockers call. This method reacts only to VBMETA.
        List<RollbackCounters> vBlockingRollbackCounters = RollbackCounterUtil.getBlockingRollbackCounters(
                pCurrentService.getId(), pProductIdentifiers, pCurrentService.getRollbackCounters());
        if (vBlockingRollbackCounters.contains(RollbackCounters.VBMETA)) {
            aLogger.info("Service " + pCurrentService.getName()
                    + " marked as not runnable since it would perform a roll-back of the SW in the device");
            return Arrays.asList(ServiceBlocker.ROLLBACK_SERVICE);
        }
        return Collections.emptyList();
    }

    private static List<ServiceBlocker> getRollbackNFCServiceBlocker(
            Map<String, String> pProductIdentifiers,
            EssService pCurrentService) {
        List<RollbackCounters> vBlockingRollbackCounters = RollbackCounterUtil.getBlockingRollbackCounters(
                pCurrentService.getId(), pProductIdentifiers, pCurrentService.getRollbackCounters());
        // Only NFC_FIRMWARE matters here. A VBMETA counter in the same list is reported separately
        // by the software rollback check.
        if (vBlockingRollbackCounters.contains(RollbackCounters.NFC_FIRMWARE)) {
            aLogger.info("Service " + pCurrentService.getName()
                    + " marked as not runnable since it would perform a roll-back of the NFC firmware in the device");
            return Arrays.asList(ServiceBlocker.ROLLBACK_SERVICE_NFC);
        }
        return Collections.emptyList();
    }

    /**
     * Identifiers are flattened to a key-value map so that lookups such as "Activated" and
     * "AndroidVersion" work by key.
     */
    public static List<ServiceBlocker> getBlockers(Collection<Identifier> pIdentifiers, EssService pService) {
        return getBlockers(IdentifierUtil.toKeyValueMap(pIdentifiers), pService);
    }
}

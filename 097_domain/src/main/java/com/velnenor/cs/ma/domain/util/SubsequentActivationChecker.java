package com.velnenor.cs.ma.domain.util;

import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifierUtil;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.util.Collection;
import java.util.Map;

/**
 * Utility class for checking whether a device requires subsequent activation during the execution of the service.
 */
public final class SubsequentActivationChecker {

    private SubsequentActivationChecker() {
        //util class
    }

    /**
     * Determines if a service requires subsequent activation during execution based on a collection of {@link Identifier}.
     * @param pServiceType Service that is executed.
     * @param pIdentifiers {@link Identifier}s specific to the product.
     * @param pSimLockCustomized If SIML is customized (true) or not (false).
     * @return True if the service requires it, otherwise false.
     */
    public static boolean requiresSubsequentActivation(ServiceType pServiceType, Collection<Identifier> pIdentifiers,
                                                       boolean pSimLockCustomized) {
        // Converts the identifiers to a key/value map so both overloads apply the same rule.
        Map<String, String> vIdentifierMap = IdentifierUtil.toKeyValueMap(pIdentifiers);
        return requiresSubsequentActivation(pServiceType, vIdentifierMap, pSimLockCustomized);
    }

    /**
     * Determines if a service requires subsequent activation during execution based on a product map containing
     * identifiers for the product in question.
     * @param pServiceType Service that is executed.
     * @param pProductIdentifiers Data from the product map where every entry in the map is an identifier for the product.
     * @param pSimLockCustomized If SIML is customized (true) or not (false).
     * @return True if the service requires it, otherwise false.
     */
    public static boolean requiresSubsequentActivation(ServiceType pServiceType,
                                                       Map<String, String> pProductIdentifiers,
                                                       boolean pSimLockCustomized) {
        // Boolean.valueOf treats a missing entry, or any text other than "true" in any case, as
        // false.
        Boolean vActivated = Boolean.valueOf(pProductIdentifiers.get("Activated"));

        // Services other than CUSTOMIZE need activation exactly when the device is not activated.
        // The SIM lock flags play no part for them.
        if (!ServiceType.CUSTOMIZE.equals(pServiceType)) {
            return !vActivated;
        } else {
            Boolean vSimlockReusable = Boolean.valueOf(pProductIdentifiers.get("SIMLockReusable"));
            // For CUSTOMIZE, activation is skipped only if the device is activated, the SIM lock
            // is not customized, and it is reusable. Every other combination requires it.
            if (vActivated && !requiresSubsequentActivation(pSimLockCustomized, vSimlockReusable)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Determines if a service requires it or not based on if device is customized or not and reusability of simlock.
     * @param pSimLockCustomized If SIML is customized (true) or not (false).
     * @param pSimlockReusable If SIML is reusable (true) or not (false).
     * @return True if the service requires it, otherwise false.
     */
    public static boolean requiresSubsequentActivation(boolean pSimLockCustomized, boolean pSimlockReusable) {
        // Only the combination of not customized and reusable returns false.
        if (!pSimLockCustomized && pSimlockReusable) {
            return false;
        } else {
            return true;
        }
    }
}

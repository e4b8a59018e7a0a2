/*
 * Maps legacy device identifiers to a security state type and tests hardware platform names
 * against a fixed legacy set. findSecurityStateType reads the "Color" identifier through
 * getIdentifier and turns it into DEVELOPMENT or COMMERCIAL.
 */
package com.velnenor.cs.ma.fc.domain.securitystate;

import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;

import java.util.Collection;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

public final class LegacySecurityStateUtility {

    private static final String COLOR_RED = "Red";
    private static final String COLOR_BROWN = "Brown";
    
    private static final Set<String> LEGACY_HW_PLATFORMS = Set.of();

    private LegacySecurityStateUtility() {
    }

    public static SecurityStateType findSecurityStateType(Collection<KeyValuePair> pIdentifiers) {

        // Stays null when the colour is missing or matches neither constant; the value comparison
        // ignores case, so "brown" gives DEVELOPMENT.
        SecurityStateType vSecurityStateType = null;
        // Board in Legacy is 'Color'
        String vColor = getIdentifier("Color", pIdentifiers);
        if (COLOR_BROWN.equalsIgnoreCase(vColor)) {
            vSecurityStateType = SecurityStateType.DEVELOPMENT;
        } else if (COLOR_RED.equalsIgnoreCase(vColor)) {
            vSecurityStateType = SecurityStateType.COMMERCIAL;
        }
        return vSecurityStateType;
    }

    private static String getIdentifier(String pIdentiferKey, Collection<KeyValuePair> pIdentifiers) {

        // The key must match exactly, case included; the first matching pair wins, and an absent
        // key yields an empty string.
        Optional<KeyValuePair> vKeyValuePair = pIdentifiers
                .stream()
                .filter(vItem -> vItem.getKey()
                        .equals(pIdentiferKey))
                .findFirst();

        return (vKeyValuePair.isPresent())
                ? vKeyValuePair.get()
                        .getValue()
                : "";
    }
    
    public static boolean isLegacyHwPlatform(Optional<String> pHwPlatform) {

        // Only a present value counts, and it is upper-cased with Locale.ROOT before the lookup,
        // so set entries must be upper case to match.
        if (pHwPlatform.isPresent() && LEGACY_HW_PLATFORMS.contains(pHwPlatform.get()
                .toUpperCase(Locale.ROOT))) {
            return true;
        }
        return false;
    }
}

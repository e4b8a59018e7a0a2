package com.velnenor.cs.ma.fc.domain.hwcustomization;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.identifier.DeviceIdentifiers;
import com.velnenor.cs.ma.fc.domain.internal.FCDomainErrorCodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Represents a collection of HW Customizations.
 *
 */
public class HWCustomizations {

    private static final LoggerInterface LOGGER = LoggingHandler.createLogger();

    private static final String INVALID_DEFAULT_HW_CUSTOMIZATION_MSG =
        "The default hardware customization can not be null or part of the matchable list";
    private final List<HWCustomization> aHWCustomizations;
    private final HWCustomization aHWCustomizationDefault;

    /**
     * Creates a new instance of this class.
     *
     * @param pHWCustomizations The list of hw customization
     * @param pDefault The default/fallback hw-customization.
     */
    public HWCustomizations(List<HWCustomization> pHWCustomizations, HWCustomization pDefault) {
        aHWCustomizations = pHWCustomizations;

        // The default must not be in the list, or match could find it both as a match and as the
        // fallback. The check compares by key, see HWCustomization.equals. A null list throws
        // NullPointerException here, not IllegalArgumentException.
        if (pDefault == null || pHWCustomizations.contains(pDefault)) {
            throw new IllegalArgumentException(INVALID_DEFAULT_HW_CUSTOMIZATION_MSG);
        }
        aHWCustomizationDefault = pDefault;
    }

    /**
     * Match the available HW customizations against the HW identifiers in the device to see if there
     * can be a match to a HW customization. If there is no match (by identification) to any HW
     * customization the default HW customization is returned.
     *
     * @param pDeviceIdentifiers Collection of pairs describing the device hardware.
     * @return The matching {@link HWCustomization} or the default if no match was found.
     */
    public Optional<HWCustomization> match(DeviceIdentifiers pDeviceIdentifiers) {
        // Scans the whole list so that a second match is detected, not just the first.
        HWCustomization vMatch = null;
        for (HWCustomization vHWCustomization : aHWCustomizations) {
            boolean vMatches = vHWCustomization.matches(pDeviceIdentifiers.all());
            if (vMatches) {
                if (vMatch != null) {
                    LOGGER.warn(FCDomainErrorCodes.EC_B9_012,
                        "Multiple hw customizations matched the device identifiers");
                    // An ambiguous match gives an empty result rather than the default, so callers
                    // can tell ambiguity from no match.
                    return Optional.empty();
                }
                vMatch = vHWCustomization;
            }
        }

        // With no match, the result is the default, so it is empty only when the match is
        // ambiguous.
        if (vMatch == null) {
            return Optional.of(aHWCustomizationDefault);
        }
        return Optional.of(vMatch);
    }

    /**
     * Try to find any HW customization by key.
     *
     * @param pKey Key for which to find the HW customization
     * @return Optional HW customization. Optional.empty() if none could be found.
     */
    public Optional<HWCustomization> findHWCustomizationByKey(KeyString pKey) {
        // List entries are checked first; the default is only looked at when none of them has the
        // key.
        for (HWCustomization vHWCustomization : aHWCustomizations) {
            if (vHWCustomization.getKey().equals(pKey)) {
                return Optional.of(vHWCustomization);
            }
        }

        if (aHWCustomizationDefault.getKey().equals(pKey)) {
            return Optional.of(aHWCustomizationDefault);
        }

        return Optional.empty();
    }

    /**
     * Return all {@link HWCustomization}s that are registered, including the default one.
     *
     * @return Collection of {@link HWCustomization} objects.
     */
    public Collection<HWCustomization> all() {
        Collection<HWCustomization> vAllHWCustomizations = new ArrayList<>(aHWCustomizations);
        // The constructor already rejects a null default, so the default is always appended as the
        // last element.
        if (aHWCustomizationDefault != null) {
            vAllHWCustomizations.add(aHWCustomizationDefault);
        }

        return Collections.unmodifiableCollection(vAllHWCustomizations);
    }
}

package com.velnenor.cs.ess.shared.software;

import com.velnenor.cs.ess.shared.EnumDisplayNameSortable;

/**
 * Represents the possible customization types for customization in ESS. The constants contain both a primary and secondary human readable name. The primary is more
 * commonly used, and the secondary is used when compatibility with old systems is needed. Depending on the context, the secondary names should not
 * be accessed.
 */
public enum CustomizationType implements EnumDisplayNameSortable {

    /**
     * Only SOFTWARE has SIM lock customization enforced; the other three constants use NO. The
     * primary name "MS CDF" differs from the secondary "EM-CDF", so code matching legacy input
     * must compare against the secondary name.
     */
    MS_CDF("MS CDF", "EM-CDF", SimLockCustomizeProperty.NO),
    SOFTWARE("Software", "Software", SimLockCustomizeProperty.YES),
    /**
     * Primary and secondary names differ only in case here ("Sw variant" against "SW variant"), so
     * an exact comparison picks one name or the other.
     */
    SW_VARIANT("Sw variant", "SW variant", SimLockCustomizeProperty.NO),
    SPC_GROUP("SPC group", "SPC group", SimLockCustomizeProperty.NO);

    private final String aDisplayName;

    /**
     * Fixed per constant at construction and never changed, so every caller sees the same property
     * for a given type.
     */
    private final SimLockCustomizeProperty aSimLockCustomizeProperty;

    private final String aSecondaryDisplayName;

    /**
     * Constructs a new CustomizationType instance with the supplied display name, a secondary display name and property for SIM lock
     * customization.
     *
     * @param pDisplayName          The displayed name
     * @param pSecondaryDisplayName The secondary displayed name used for compatibility with legacy systems
     * @param pSimLockCustomizeProperty Whether to enforce SIM lock customization.
     */

    CustomizationType(final String pDisplayName, final String pSecondaryDisplayName, final SimLockCustomizeProperty pSimLockCustomizeProperty) {
        aDisplayName = pDisplayName;
        aSecondaryDisplayName = pSecondaryDisplayName;
        aSimLockCustomizeProperty = pSimLockCustomizeProperty;
    }

    /**
     * Sorting through EnumDisplayNameSortable uses this primary name, never the secondary one.
     */
    @Override
    public final String getDisplayName() {
        return aDisplayName;
    }

    /**
     * Returns the secondary displayed name. Only use if supporting legacy systems.
     *
     * @return The secondary displayed name
     */

    public final String getSecondaryDisplayName() {
        return aSecondaryDisplayName;
    }

    /**
     * Returns whether SIM lock customization should be enforced for this customization type.
     *
     * @return the SimLockCustomizeProperty telling if SIM lock customization should be enforced for this customization type
     */

    public SimLockCustomizeProperty getSimLockCustomizeProperty() {
        return aSimLockCustomizeProperty;
    }
}

package com.velnenor.cs.ma.fc.domain.hwcustomization;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;

import java.util.List;
import java.util.Set;

/**
 * Responsible of creating {@link HWCustomizations} objects.
 *
 */
public final class HWCustomizationsFactory {

    // TACs of PDX203 devices that use the "MLK" HW customization
    private static final Set<String> PDX203_MLK_TAC =
        Set.of("35071973");
    private static final String TAC_IDENTIFIER = "TAC";

    private HWCustomizationsFactory() {}

    /**
     * Creates a {@link HWCustomizations} object that consists of the HW customizations available
     * for a device with the given TAC Id
     *
     * @param pTAC
     *            Device TAC ID
     * @return Corresponding {@link HWCustomizations} object
     */
    public static HWCustomizations createHWCustomizationsForTAC(final KeyString pTAC) {
        HWCustomizations vHwCustomizations = null;
        // Only TACs in this set get the MLK customization; every other TAC gets just the default.
        if (PDX203_MLK_TAC.contains(pTAC.getValue())) {
            vHwCustomizations = createPDX203N1MLKHwCustomizations();
        } else {
            vHwCustomizations = createDefaultHwCustomizations();
        }

        return vHwCustomizations;
    }

    private static HWCustomizations createDefaultHwCustomizations() {
        return new HWCustomizations(List.of(), createDefaultHwCustomization());
    }

    private static HWCustomizations createPDX203N1MLKHwCustomizations() {
        // The MLK entry matches only a device whose identifiers hold exactly TAC=35071973; any
        // other device falls back to the default.
        return new HWCustomizations(List.of(createPDX203N1MLKHwCustomization()),
            createDefaultHwCustomization());
    }

    private static HWCustomization createPDX203N1MLKHwCustomization() {
        return new HWCustomization(new KeyString("MLK"),
            "MLK", Set.of(new KeyValuePair(TAC_IDENTIFIER, "35071973")));
    }

    private static HWCustomization createDefaultHwCustomization() {
        // An empty identifier set would match every device, which is why the default is kept out
        // of the matchable list.
        return new HWCustomization(new KeyString("DEFAULT"), "Default",
            Set.of());
    }

}

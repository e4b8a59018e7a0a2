/*
 * Lists the two signing kinds with display names, and builds a list of them on demand.
 */
package com.velnenor.cs.ess.shared.service.security;

import java.util.ArrayList;
import java.util.List;

public enum Signing {
    PROTOTYPE("Prototypes"), COMMERCIAL("Commercial units");

    private final String aDisplayName;

    private Signing(final String pDisplayName) {
        aDisplayName = pDisplayName;
    }

    public String getDisplayName() {
        return aDisplayName;
    }

    /**
     * Returns a new modifiable list in declaration order, PROTOTYPE then COMMERCIAL, so a caller
     * can change it without affecting other callers.
     */
    public static List<Signing> getSignings() {
        List<Signing> vSignings = new ArrayList<Signing>();
        for (Signing vCurrentSigning : Signing.values()) {
            vSignings.add(vCurrentSigning);
        }
        return vSignings;
    }
}

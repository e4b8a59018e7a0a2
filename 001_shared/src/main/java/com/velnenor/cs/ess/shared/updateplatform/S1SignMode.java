/*
 * Defines exactly two sign modes, TEST and LIVE, each binding a key, a set of accepted Signing
 * values and a display name, and returns these through the SignMode getters exactly as the
 * constants store them.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;

import java.util.EnumSet;
import java.util.Set;

public enum S1SignMode implements SignMode
{
    /**
     * TEST accepts only PROTOTYPE signing and LIVE only COMMERCIAL, each as a one-element EnumSet.
     */
    TEST(new KeyString("TEST"), EnumSet.of(Signing.PROTOTYPE), "Test"), LIVE(new KeyString("LIVE"),
            EnumSet.of(Signing.COMMERCIAL), "Live");

    private final KeyString       aKey;
    private final Set<Signing>    aSignModes;
    private final String          aDisplayName;

    private S1SignMode(KeyString pKey, Set<Signing> pSignModes, String pDisplayName)
    {
        aSignModes = pSignModes;
        aKey = pKey;
        aDisplayName = pDisplayName;
    }

    @Override
    public KeyString getKey()
    {
        return aKey;
    }

    @Override
    public Set<Signing> accessibleBy()
    {
        return aSignModes;
    }

    @Override
    public String getDisplayName()
    {
        return aDisplayName;
    }
}

package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.software.CustomizationType;

/**
 * Class to hold info about software security profiles
 */
public class SWSecurityProfile
{
    private final KeyString                aProfileKey;
    /**The name of the profile.*/
    private final String                   aDisplayName;
    /** The sign mode of the profile. */
    private final SignMode                 aS1SigningTypes;
    /** The customization type.*/
    private final CustomizationType aCustomizationType;

    /**
     * Constructs a SWSecurityProfile object with the parameter values
     *
     * @param pProfileKey The profile key
     * @param pDisplayName The name of the profile
     * @param pSignModes The sign mode of the profile
     * @param pCustomizationType The customization type
     */
    public SWSecurityProfile(KeyString pProfileKey,
                                     String pDisplayName,
                                     SignMode pSignModes,
                                     CustomizationType pCustomizationType)
    {
        this.aProfileKey = pProfileKey;
        this.aDisplayName = pDisplayName;
        this.aS1SigningTypes = pSignModes;
        this.aCustomizationType = pCustomizationType;
    }

    public KeyString getProfileKey()
    {
        return aProfileKey;
    }

    public String getDisplayName()
    {
        return aDisplayName;
    }

    public SignMode getSignMode()
    {
        return aS1SigningTypes;
    }

    public CustomizationType getCustomizationType()
    {
        return aCustomizationType;
    }

    @Override
    public int hashCode()
    {
        // Hashes only the profile key, matching equals, so profiles that differ in name, sign mode
        // or customization still collide and compare equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aProfileKey == null) ? 0 : aProfileKey.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means a subclass instance never equals a SWSecurityProfile,
        // keeping equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        // Only aProfileKey takes part in equality; in a HashSet a second profile with the same key
        // is dropped even if its sign mode differs.
        SWSecurityProfile other = (SWSecurityProfile) obj;
        // Two profiles with null keys are equal regardless of other fields.
        if (aProfileKey == null)
        {
            if (other.aProfileKey != null)
                return false;
        }
        else if (!aProfileKey.equals(other.aProfileKey))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        // Sign mode and customization type are left out of the text.
        return "SWSecurityProfile [aProfileKey=" + aProfileKey + ", aDisplayName=" + aDisplayName + "]";
    }
}

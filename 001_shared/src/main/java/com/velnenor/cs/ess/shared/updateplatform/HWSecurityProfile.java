package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;

import java.util.Collection;
import java.util.Set;

/**
 * Class describing a HW Security-profile.
 */
public class HWSecurityProfile
{
    private final String                 aName;
    private final KeyString              aKey;
    private final Set<KeyValuePair>      aIdentifers;
    private final Set<SWSecurityProfile> aMatchingSWSecurityProfiles;
    private final SignMode               aS1SigningTypes;

    /**
     * Constructor.
     *
     * @param pKey Unique key.
     * @param pName Name of HW Security profile.
     * @param pIdentifers Set of values matching this HW-Security profile.
     * @param pMatchingSWSecurityProfiles Set of matching SW security profiles.
     * @param pS1SigningTypes The signing capabilities of the device.
     */
    public HWSecurityProfile(KeyString pKey,
                             String pName,
                             Set<KeyValuePair> pIdentifers,
                             Set<SWSecurityProfile> pMatchingSWSecurityProfiles,
                             SignMode pS1SigningTypes)
    {
        aName = pName;
        aKey = pKey;
        // The sets are stored as given, so later changes by the caller show through this profile
        // and its getters.
        aIdentifers = pIdentifers;
        aMatchingSWSecurityProfiles = pMatchingSWSecurityProfiles;
        aS1SigningTypes = pS1SigningTypes;
    }

    /**
     * @param pProperties Properties object to match the Identifers with
     * @return true if the given properties contain all the identifers
     */
    public boolean matches(Collection<KeyValuePair> pProperties)
    {
        // Every identifier pair must be present, extra properties are ignored, and an empty
        // identifier set matches any collection. Equality of KeyValuePair decides each match; null
        // properties throw.
        return pProperties.containsAll(aIdentifers);
    }

    public String getName()
    {
        return aName;
    }

    public KeyString getKey()
    {
        return aKey;
    }

    public Set<KeyValuePair> getIdentifers()
    {
        return aIdentifers;
    }

    public Set<SWSecurityProfile> getMatchingSWSecurityProfiles()
    {
        return aMatchingSWSecurityProfiles;
    }

    /**
     * Returns the value passed as pS1SigningTypes; the name differs from the field.
     */
    public SignMode getSignMode()
    {
        return aS1SigningTypes;
    }

    @Override
    public String toString()
    {
        // Only key and name are printed, identifiers and matching profiles are left out.
        return "HWSecurityProfile [aKey=" + aKey + ", aName=" + aName + "]";
    }
}

/*
 * Maps each hardware setup to alternative lists of required identifier pairs and picks the setup
 * that a device matches. The constructor seeds the map with the default setup, addHWSetup
 * registers further setups, and provide tests every entry through matches. The default entry holds
 * one empty set, so it matches any device, but it is returned only when no other setup matches.
 */
package com.velnenor.cs.ma.fc.domain.hwsetup;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.hwsetup.HwSetup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class HWSetupProvider
{
    /**
     * Each value is a list of alternatives: a setup applies when the device identifiers contain
     * every pair of at least one set in its list.
     */
    private Map<HwSetup, List<Set<KeyValuePair>>> aPossibleHWSetup;

    public HWSetupProvider()
    {
        aPossibleHWSetup = new HashMap<>();
        aPossibleHWSetup.clear();

        aPossibleHWSetup.putAll(createDefaultHWSetups());
    }

    public Optional<HwSetup> provide(final Collection<KeyValuePair> pDeviceIdentifiers)
    {

        List<HwSetup> vMatchingHWSetups = new ArrayList<>();
        HwSetup vDefault = null;

        for (HwSetup vHwSetup : aPossibleHWSetup.keySet())
        {
            if (matches(pDeviceIdentifiers, aPossibleHWSetup.get(vHwSetup)))
            {
                // The default is recognised by key, not by identity, so any setup registered under
                // the default key takes the fallback role.
                if (vHwSetup.getKey().equals(DefaultHwSetup.DEFAULT.getKey()))
                {
                    vDefault = vHwSetup;
                }
                else
                {
                    vMatchingHWSetups.add(vHwSetup);
                }
            }
        }

        if (vMatchingHWSetups.isEmpty())
        {
            return Optional.ofNullable(vDefault);
        }

        // A single match wins. With two or more, for example when identifiers {a=1, b=2} satisfy
        // [{a=1}] for one setup and [{b=2}] for another, the result is empty.
        if (vMatchingHWSetups.size() == 1)
        {
            return Optional.ofNullable(vMatchingHWSetups.get(0));
        }

        return Optional.empty();

    }

    /**
     * An empty list never matches. A list holding an empty set always matches, because containsAll
     * of an empty set is true.
     */
    private boolean matches(final Collection<KeyValuePair> pDeviceIdentifiers,
                            final List<Set<KeyValuePair>> pHWIdentifierList)
    {
        for (Set<KeyValuePair> vPairSet : pHWIdentifierList)
        {
            if (pDeviceIdentifiers.containsAll(vPairSet))
            {
                return true;
            }
        }
        return false;
    }

    private Map<HwSetup, List<Set<KeyValuePair>>> createDefaultHWSetups()
    {
        Map<HwSetup, List<Set<KeyValuePair>>> aHwSetups = new HashMap<>();
        List<Set<KeyValuePair>> vKeyValuePairs = new ArrayList<>();

        vKeyValuePairs.add(new HashSet<>());
        aHwSetups.put(DefaultHwSetup.DEFAULT, vKeyValuePairs);

        return aHwSetups;

    }

    public void addHWSetup(final HwSetup pHwSetup, final List<Set<KeyValuePair>> pIdentifierList)
    {
        // Registering a setup that is already a key replaces its identifier list.
        aPossibleHWSetup.put(pHwSetup, pIdentifierList);
    }

    public List<HwSetup> getAllHWSetups()
    {
        return new ArrayList<>(aPossibleHWSetup.keySet());
    }

    public Optional<HwSetup> getHWSetupByKey(final KeyString vKeyString)
    {

        for (HwSetup vHardwareSetup : getAllHWSetups())
        {
            if (vHardwareSetup.getKey().equals(vKeyString))
            {
                return Optional.ofNullable(vHardwareSetup);
            }
        }

        return Optional.empty();

    }
}

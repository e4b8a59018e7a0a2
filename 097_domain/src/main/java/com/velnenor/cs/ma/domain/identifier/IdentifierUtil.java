package com.velnenor.cs.ma.domain.identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Utility class used to manage more easily a list of Identifiers use case such as fetch a value, or a list.
 *
 */
public final class IdentifierUtil
{
    private IdentifierUtil()
    {
        // Hide constructor
    }

    /**
     * Get the value of a given Identifier from the list of Identifiers
     *
     * @param pIdentifierName the Identifier name
     * @param pIdentifiers    the list of Identifiers defined by an associated device
     * @return an Identifier. Null if the list is empty or if it does not contain the specific Identifier name
     */
    public static Identifier getValue(final String pIdentifierName, final Collection<Identifier> pIdentifiers)
    {
        // Returns the first match in iteration order. A null collection throws.
        for (final Identifier vIdentifier : pIdentifiers)
        {
            if (vIdentifier.getName().equals(pIdentifierName))
            {
                return vIdentifier;
            }
        }
        return null;
    }

    /**
     * Get the values from a given Identifier from an Identifier list
     *
     * @param pIdentifierName the Identifier name
     * @param pIdentifiers    the identifier list
     * @return a list of Identifier values. Empty if the list does not contain any Identifiers or any Identifiers with pIdentifierName
     */
    public static List<String> getValues(final String pIdentifierName, Collection<Identifier> pIdentifiers)
    {
        List<String> vValues = new ArrayList<>();
        for (final Identifier vIdentifier : pIdentifiers)
        {
            if (vIdentifier.getName().equals(pIdentifierName))
            {
                vValues.add(vIdentifier.getValue());
            }
        }
        return vValues;
    }

    /**
     * Transform a list of Identifiers into a Map of <<pIdentifierName>, <pIdentifierValue>>
     *
     * @param pIdentifiers the identifier list
     * @return a Map<String, String>
     */
    public static Map<String, String> toKeyValueMap(Collection<Identifier> pIdentifiers)
    {
        Map<String, String> vHashMap = new HashMap<>();
        for (final Identifier vIdentifier : pIdentifiers)
        {
            final String vName = vIdentifier.getName();
            final String vValue = vIdentifier.getValue();
            // When names are duplicated, a later value overwrites an earlier one, so only the last
            // value per name survives.
            vHashMap.put(vName, vValue);
        }
        return vHashMap;
    }

    /**
     * Transform a Map of <<pIdentifierName>, <pIdentifierValue>> into a list of Identifiers
     *
     * @param pIdentifierMap the identifier Map input <String, String>
     * @return List<Identifier> mapped to the Map<String, String>.
     */
    public static List<Identifier> toList(Map<String, String> pIdentifierMap)
    {
        // Every resulting Identifier has isDeviceIdentifier false, and the order follows the map's
        // iteration order.
        return pIdentifierMap.entrySet().stream()
            .map(pIdentifier -> new Identifier(pIdentifier.getKey(), pIdentifier.getValue()))
            .collect(Collectors.toList());
    }

    /**
     * return true if the two Identifiers lists are identical
     *
     * @param pIdfrs1 Identfiers to match
     * @param pIdfrs2 Identfiers to match
     * @return true if identifiers list are identical
     */
    public static boolean isSameIdentfiers(final Collection<Identifier> pIdfrs1, final Collection<Identifier> pIdfrs2)
    {
        boolean vIsSame = false;
        // This compares as sets through Identifier.equals, so duplicate entries and order are
        // ignored. For example, [a, a, b] and [b, a] count as the same.
        if (pIdfrs1.containsAll(pIdfrs2))
        {
            vIsSame = pIdfrs2.containsAll(pIdfrs1);
        }
        return vIsSame;
    }

    /**
     * Call this utility method to update an IdentifierCollection with new values.
     *
     * @param pIdentifierCollection an IdentifierCollection to which new values are applied
     * @param pNewIdentifierValues the IdentifierCollection used to update the existing identifierCollection 
     * with new values
     *
     * @return the updated IdentifierCollection
     */
    public static IdentifierCollection updateIdentifierCollection(
        IdentifierCollection pIdentifierCollection, IdentifierCollection pNewIdentifierValues)
    {
        if (pIdentifierCollection == null)
        {
            throw new IllegalArgumentException("IdentifierCollection must not be null");
        }

        // pNewIdentifierValues must not be null. When it is empty, the original instance is
        // returned unchanged instead of a new one.
        if(pNewIdentifierValues.getAllIdentifiers().isEmpty())
        {
            return pIdentifierCollection;
        }
        // Existing entries keep their order, duplicates and flags; only updated entries are rebuilt.
        Map<String, String> vNewIdentifiersMap = toKeyValueMap(pNewIdentifierValues.getIdentifiers());
        Map<String, String> vNewPlatformSpecificIdentifiersMap =
            toKeyValueMap(pNewIdentifierValues.getPlatformSpecificIdentifiers());

        // Only names that already exist are updated. New regular identifiers are ignored.
        List<Identifier> vIdentifiers = new ArrayList<>();
        for (final Identifier vIdentifier : pIdentifierCollection.getIdentifiers())
        {
            vIdentifiers.add(updatedIdentifier(vIdentifier, vNewIdentifiersMap));
        }

        // Existing values are replaced; IPS_SN is also added when not yet present.
        List<Identifier> vPlatformSpecificIdentifiers = new ArrayList<>();
        boolean vHasIpsSn = false;
        for (final Identifier vIdentifier : pIdentifierCollection.getPlatformSpecificIdentifiers())
        {
            vHasIpsSn |= "IPS_SN".equals(vIdentifier.getName());
            vPlatformSpecificIdentifiers.add(updatedIdentifier(vIdentifier, vNewPlatformSpecificIdentifiersMap));
        }
        if (!vHasIpsSn && vNewPlatformSpecificIdentifiersMap.containsKey("IPS_SN"))
        {
            vPlatformSpecificIdentifiers.add(new Identifier("IPS_SN", vNewPlatformSpecificIdentifiersMap.get("IPS_SN")));
        }

        IdentifierCollection vNewIdentifierCollection = new IdentifierCollection(vIdentifiers,
            vPlatformSpecificIdentifiers);
        return vNewIdentifierCollection;
    }

    private static Identifier updatedIdentifier(final Identifier pIdentifier, final Map<String, String> pNewValues)
    {
        if (pNewValues.containsKey(pIdentifier.getName()))
        {
            return new Identifier(pIdentifier.getName(), pNewValues.get(pIdentifier.getName()),
                pIdentifier.isDeviceIdentifier());
        }
        return pIdentifier;
    }
}

package com.velnenor.cs.ma.domain.identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Class to hold identifier and platform specific identifier
 */
public class IdentifierCollection
{
    private List<Identifier> aIdentifiers;
    private List<Identifier> aPlatformSpecificIdentifiers;

    private static final List<String> PLATFORM_IDENTIFIER_FILTER =
        Arrays.asList("SonyProductCode", "HasEverBeenUnlocked", "RollbackCounterVbmeta", "IPS_SN");

    /**
     * Constructs a new instance from the identifier and platform specific
     * identifier lists
     *
     * @param pIdentifiers the list of identifiers
     * @param pPlatformSpecificIdentifiers the list of platform specific identifiers
     */
    public IdentifierCollection(final List<Identifier> pIdentifiers,
        final List<Identifier> pPlatformSpecificIdentifiers)
    {
        // The input lists are copied, so later changes by the caller do not affect this
        // collection. A null list throws here.
        aIdentifiers = new ArrayList<>(pIdentifiers);
        aPlatformSpecificIdentifiers = new ArrayList<>(pPlatformSpecificIdentifiers);
    }

    /**
     * Returns the list of identifiers
     *
     * @return a copy of the list of {@link Identifier}s
     */
    public List<Identifier> getIdentifiers()
    {
        return new ArrayList<>(aIdentifiers);
    }

    /**
     * Returns the list of platform specific identifiers
     *
     * @return a copy of the list of {@link Identifier}s
     */
    public List<Identifier> getPlatformSpecificIdentifiers()
    {
        return new ArrayList<>(aPlatformSpecificIdentifiers);
    }

    /**
     * Returns the list of identifiers and platform specific identifiers
     *
     * @return a new list of {@link Identifier}s
     */
    public List<Identifier> getAllIdentifiers()
    {
        return Stream.concat(aIdentifiers.stream(), aPlatformSpecificIdentifiers.stream())
            .collect(Collectors.toList());
    }

    /**
     * Create a filtered {@link IdentifierCollection} (identifiers and platform specific identifiers) from the
     * provided {@link Identifier} list. The platform specific identifiers are removed from the provided list.
     * @param pAllIdentifiers identifier list
     * @return {@link IdentifierCollection}
     */
    public static IdentifierCollection createFilteredCollection(final List<Identifier> pAllIdentifiers)
    {
        // Selection goes by name only, and the names come from PLATFORM_IDENTIFIER_FILTER.
        // toList() returns an unmodifiable list.
        List<Identifier> vPlatformIdentifers = pAllIdentifiers.stream()
            .filter(i -> PLATFORM_IDENTIFIER_FILTER.contains(i.getName())).toList();
        // This mutates the caller's list, so it must be modifiable. removeAll relies on
        // Identifier.equals, so every entry equal by name and value to a platform identifier is
        // removed.
        pAllIdentifiers.removeAll(vPlatformIdentifers);
        return new IdentifierCollection(pAllIdentifiers, vPlatformIdentifers);
    }

}

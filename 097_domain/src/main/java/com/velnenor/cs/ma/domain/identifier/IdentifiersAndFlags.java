package com.velnenor.cs.ma.domain.identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class to hold both identifiers and flags
 *
 */
public class IdentifiersAndFlags
{
    private List<Identifier> aIdentifiers;
    private List<Flag> aFlags;

    /**
     * Constructs a new instance from the different input lists
     *
     * @param pIdentifiers the list of identifiers
     * @param pFlags the list of flags
     */
    public IdentifiersAndFlags(final List<Identifier> pIdentifiers,
                               final List<Flag> pFlags)
    {
        // The inputs are copied, so the caller's later changes do not leak in. A null list throws.
        this.aIdentifiers = new ArrayList<>(pIdentifiers);
        this.aFlags = new ArrayList<>(pFlags);
    }

    /**
     * Constructs a new empty instance
     */
    public IdentifiersAndFlags()
    {
        // The immutable empty lists are safe because getters always return copies and never expose
        // these fields.
        this.aIdentifiers = Collections.emptyList();
        this.aFlags = Collections.emptyList();
    }

    /**
     * Returns the list of identifiers
     *
     * @return a copy of the list of {@link Identifier}s
     */
    public List<Identifier> getIdentifiers()
    {
        return new ArrayList<>(this.aIdentifiers);
    }

    /**
     * Returns the list of flags
     *
     * @return a copy of the list of {@link Flag}s
     */
    public List<Flag> getFlags()
    {
        return new ArrayList<>(this.aFlags);
    }
}

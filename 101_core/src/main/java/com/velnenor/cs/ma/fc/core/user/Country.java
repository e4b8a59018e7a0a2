package com.velnenor.cs.ma.fc.core.user;

import java.util.List;

public class Country implements Comparable<Country> {

    private final long aId;
    private final String aName;
    private final List<State> aStates;
    
    /**
     * @param aStates may not be null.
     * @param aName may not be null.
     * @param aId must not be negative
     */
    public Country(final long aId, final String aName, final List<State> aStates) {
        // A negative id, a null name or a null state list is rejected; the message mentions only
        // null but covers the negative id too.
        if (aId < 0 || aName == null || aStates == null) {
            // The provided arguments was invalid
            throw new IllegalArgumentException(
                            "The parameters id, name and states cannot be null");
        }
        this.aId = aId;
        this.aName = aName;
        // The list is stored as given, so later changes made by the caller show through getStates.
        this.aStates = aStates;
    }

    /**
     * @return the name of the country
     */
    @Override
    public String toString() {
        return aName;
    }

    /**
     * @return the id of the country
     */
    public long getId() {
        return aId;
    }

    /**
     * @return the name of the country
     */
    public String getName() {
        return aName;
    }
    
    /**
     * @return all states for the country
     */
    public List<State> getStates() {
        return aStates;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object aSomeObject) {
        if (!(aSomeObject instanceof Country)) {
            // Not a country object
            return false;
        }
        final Country country = (Country) aSomeObject;
        // Name is dereferenced directly, which is sound because the constructor forbids a null
        // name.
        if (country.getId() == getId() && country.getName().equals(getName())) {
            // The id and the name matches, so we check the states
            return getStates().equals(country.getStates());
        }
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override    
    public int hashCode() {
        // Hashing on the name alone is consistent with equals, since equal countries always share
        // a name.
        return aName.hashCode();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(final Country aAnotherCountry) {
        // Orders by name only, so countries with the same name but a different id compare as 0
        // while equals is false.
        return toString().compareTo(aAnotherCountry.toString());
    }
    
}

package com.velnenor.cs.ma.domain.identifier;

/**
 * An identifier with a name and a value
 *
 */
public class Identifier
{
    private final String aName;
    private final String aValue;
    private final boolean aIsDeviceIdentifier;

    /**
     * Create an Identifier with the provided name, and value
     *
     * @param pName the name
     * @param pValue the value
     *
     * @throws IllegalArgumentException if name or value is null
     */
    public Identifier(final String pName, final String pValue)
    {
        if(pName == null || pValue == null)
        {
            throw new IllegalArgumentException("An Identifier must have a name and a value");
        }
        this.aName = pName;
        this.aValue = pValue;
        // This constructor always sets aIsDeviceIdentifier to false.
        this.aIsDeviceIdentifier = false;
    }

    /**
     * Create an Identifier with the provided name, and value
     *
     * @param pName the name
     * @param pValue the value
     * @param pIsDeviceIdentifier defines if the property is part of the computational identifier mapping as well.
     *
     * @throws IllegalArgumentException if name or value is null
     */
    public Identifier(final String pName, final String pValue, final boolean pIsDeviceIdentifier)
    {
        if(pName == null || pValue == null)
        {
            throw new IllegalArgumentException("An Identifier must have a name and a value");
        }
        this.aName = pName;
        this.aValue = pValue;
        this.aIsDeviceIdentifier = pIsDeviceIdentifier;
    }

    /**
     * Get the name of the Identifier.
     *
     * @return the name of the Identifier
     */
    public String getName()
    {
        return this.aName;
    }

    /**
     * Get the value of the Identifier.
     *
     * @return the value of the Identifier
     */
    public String getValue()
    {
        return this.aValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "Name='" + this.aName + "' Value='" + this.aValue + "'";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object pObject)
    {
        // The device identifier flag is not part of equality or the hash. Two identifiers that
        // differ only in that flag are equal, and collections treat them as duplicates.
        if ((pObject instanceof Identifier) && ((Identifier)pObject).getName().equals(this.aName) &&
            ((Identifier)pObject).getValue().equals(this.aValue))
        {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // The hash uses the name only, so identifiers with the same name and different values are
        // unequal but collide in hash sets.
        return this.aName.hashCode();
    }

    /**
     *
     * @return defines if the property is part of the computational identifier mapping as well.
     */
    public boolean isDeviceIdentifier()
    {
        return aIsDeviceIdentifier;
    }
}

package com.velnenor.cs.ma.domain.identifier;

/**
 * A flag with a name and a value
 *
 */
public class Flag
{
    private final String aName;
    private final String aValue;

    public static final String CLEAR_CUSTOMIZATION_NAME = "CLEAR_CUSTOMIZATION";
    /**
     * The clear customization flag carries an empty value. The constructor rejects only null, so
     * an empty value is allowed.
     */
    public static final String CLEAR_CUSTOMIZATION_VALUE = "";

    /**
     * Create a flag with the provided name and value
     *
     * @param pName the name
     * @param pValue the value
     *
     * @throws IllegalArgumentException if name or value is null
     */
    public Flag(final String pName, final String pValue)
    {
        // Rejecting nulls here is what lets equals and hashCode dereference name and value without
        // checks.
        if(pName == null || pValue == null)
        {
            throw new IllegalArgumentException("A flag must have a name and a value");
        }
        this.aName = pName;
        this.aValue = pValue;
    }

    /**
     * Get the name of the Flag.
     *
     * @return the name of the Flag
     */
    public String getName()
    {
        return this.aName;
    }

    /**
     * Get the value of the Flag.
     *
     * @return the value of the Flag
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
        // Equality requires both name and value to match, while hashCode uses only the name. Flags
        // with the same name and different values share a hash bucket but are not equal.
        if ((pObject instanceof Flag) && ((Flag)pObject).getName().equals(this.aName) &&
            ((Flag)pObject).getValue().equals(this.aValue))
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
        // Hashing on the name alone stays consistent with equals, because equal flags always have
        // equal names.
        return this.aName.hashCode();
    }
}

/*
 * Holds one ini option as a fixed name with a changeable, possibly null value. equals compares
 * both name and value, while hashCode uses the name alone. Equal options therefore always hash
 * alike, and a value change through setValue keeps the hash stable.
 */
package com.velnenor.cs.ma3.client.emma.ui.inifile;

public class Option
{
    private final String aName;
    /**
     * Null marks a bare option with no value line.
     */
    private String aValue;

    public Option( String name, String value )
    {
        aName = name;
        aValue = value;
    }

    public String getName()
    {
        return aName;
    }

    public String getValue()
    {
        return aValue;
    }

    public boolean hasValue()
    {
        if ( aValue != null )
        {
            return true;
        }
        return false;
    }

    public void setValue( String value )
    {
        aValue = value;
    }

    @Override
    public String toString()
    {
        // A bare option prints with "null" as its value.
        return aName + " = " + aValue;
    }

    @Override
    public int hashCode()
    {
        // A null name makes this throw, and so does equals on such an option.
        return aName.hashCode();
    }

    @Override
    public boolean equals( Object object )
    {
        if ( object instanceof Option )
        {
            Option option = (Option)object;
            if ( !option.getName().equals( getName() ) )
            {
                return false;
            }
            // A valued option never equals a bare one, whichever side holds the value.
            if ( option.hasValue() != hasValue() )
            {
                return false;
            }
            if ( hasValue() )
            {
                // Both sides hold a value at this point, so getValue() is non-null here.
                return option.getValue().equals( getValue() );
            }
            return true;
        }
        return false;
    }
}

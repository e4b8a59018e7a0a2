package com.velnenor.swup.servicelog;

import com.velnenor.swup.servicelog.api.ServiceLogEntry;

/**
 * Default implementation of the {@link ServiceLogEntry} interface.
 * <p />
 * This implementation uses final properties that are shared (through getters) when retrieving data.
 */
public class DefaultServiceLogEntry implements ServiceLogEntry
{
    /** Name separator used in the service logs */
    private static final String NAME_VALUE_SEPARATOR = "=";
    
    /** The name of this service log entry */
    private final String aName;
    /** The value of this service log entry */
    private final String aValue;
    
    /**
     * Constructor of this object type.
     * 
     * @param name the name of the entry
     * @param value the value of the entry
     */
    public DefaultServiceLogEntry(String name, String value)
    {
	// A null name is rejected because the log uses the name as its map key. The value may be null.
	if(name == null)
	{
	    throw new IllegalArgumentException("Entry name cannot be null");
	}
	
        aName = name;
        aValue = value;
    }

    @Override
    public String getName()
    {
        return aName;
    }

    @Override
    public Object getValue()
    {
        // Always a String at runtime, which callers such as the verifier depend on when they cast
        // it.
        return aValue;
    }

    @Override
    public String getNameValueSeparator()
    {
        return NAME_VALUE_SEPARATOR;
    }

    /**
     * Indicates if the entry should be visible in an entry output or not.
     * @return true is visible, otherwise false
     */
    @Override
    public boolean isVisible()
    {
        // Every entry of this type is written by the plain text writer. Subclasses may hide
        // entries from output.
        return true;
    }
}

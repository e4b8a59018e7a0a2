package com.velnenor.swup.servicelog.sec;

import com.velnenor.swup.servicelog.DefaultServiceLogEntry;

/**
 * Implementation of a service log entry containing additional data as specifically formated for server domain
 * service logs.
 * 
 * @see SecServiceLog
 * @see SecServiceLogWriter
 */
public class SecServiceLogEntry extends DefaultServiceLogEntry
{
    /** Flag indicating if this entry should be visible or not in the service log output */
    private final boolean aVisible;

    /**
     * Constructor of this type. The entry will by default be visible in the service log output.
     *
     * @param name the name of the entry
     * @param value the value of the entry
     */
    public SecServiceLogEntry(String name, String value)
    {
        // Visible by default, which matches DefaultServiceLogEntry.
        super(name, value);
        aVisible = true;
    }

    /**
     * Constructor of this type with explicit visibility in the service log output.
     *
     * @param name the name of the entry
     * @param value the value of the entry
     * @param visible true if this entry should be visible in the service log output
     */
    public SecServiceLogEntry(String name, String value, boolean visible)
    {
        super(name, value);
        aVisible = visible;
    }

    @Override
    public boolean isVisible()
    {
        // When false, the plain text writer omits this entry. SecServiceLogWriter ignores
        // visibility and writes its fixed fields anyway.
        return aVisible;
    }
}

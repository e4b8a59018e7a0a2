package com.velnenor.cs.device.io.generic.connection;

/**
 * Objects of this type represent information about a connection to a device
 */
public class ConnectionInfo
{
    private final String aInfo;


    /**
     * The string is stored as given, null included, and toString returns it unchanged.
     */
    public ConnectionInfo( String pInfo )
    {
        aInfo = pInfo;
    }


    public String getInfo()
    {
        return aInfo;
    }


    @Override
    public String toString()
    {
        return aInfo;
    }

}

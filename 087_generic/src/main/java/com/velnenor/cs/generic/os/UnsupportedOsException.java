/*
 * Checked exception carrying only a message; OsTools throws it during construction.
 */
package com.velnenor.cs.generic.os;

public class UnsupportedOsException extends Exception
{
    private static final long serialVersionUID = 1L;

    public UnsupportedOsException(String pMessage)
    {
        super (pMessage);
    }
}

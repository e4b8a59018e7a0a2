package com.velnenor.cs.device.io.diag;

import java.io.IOException;

/**
 * Exception thrown when some error occurs in the DIAG interface.
 * 
 */
public class DiagException extends IOException
{
    /**
     * ID required for Serializable objects.
     */
    public static final long serialVersionUID = 1L;

    /** The result code from the native domain */
    private int aQlibResultCode;

    /**
     * Constructor for diag exception
     * 
     * @param message
     *            A message describing what went wrong
     */
    public DiagException(String message)
    {
        // The result code stays 0 unless setResultCode is called.
        super(message);
    }

    /**
     * Get the result code from the native library.
     * 
     * @return The result code
     */
    public int getQLibResultCode()
    {
        // A 0 here can mean either that no code was set or an actual ERROR_FREE.
        return aQlibResultCode;
    }

    /**
     * Set the result code from the native library.
     * 
     * @param resultCode
     *            The result code
     */
    public void setResultCode(int resultCode)
    {
        // Stored as a raw int and never checked against QLIB_RESULT_CODES.
        aQlibResultCode = resultCode;
    }
}

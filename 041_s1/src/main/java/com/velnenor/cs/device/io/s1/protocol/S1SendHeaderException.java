package com.velnenor.cs.device.io.s1.protocol;

import java.io.IOException;

/**
 * Signals that sending or receiving the header failed.
 */
public class S1SendHeaderException extends IOException
{
    /**
     * Thrown when the header step fails; it carries no state beyond IOException.
     */
    private static final long serialVersionUID = 1L;

}

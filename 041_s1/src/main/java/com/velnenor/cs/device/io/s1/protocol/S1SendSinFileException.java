package com.velnenor.cs.device.io.s1.protocol;

import java.io.IOException;

/**
 * Signals that sending or receiving the sin file failed.
 */
public class S1SendSinFileException extends IOException
{
    /**
     * Thrown when the sin file step fails; it carries no state beyond IOException.
     */
    private static final long serialVersionUID = 1L;

}

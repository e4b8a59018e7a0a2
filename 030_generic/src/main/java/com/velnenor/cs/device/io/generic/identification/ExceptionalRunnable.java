package com.velnenor.cs.device.io.generic.identification;

import java.io.IOException;

/**
 * Exceptional analogue of {@link Runnable}.
 */
public interface ExceptionalRunnable
{

    /**
     * An exceptional {@link Runnable#run()}.
     * @throws IOException if the operation fails.
     */
    void run() throws IOException;

}

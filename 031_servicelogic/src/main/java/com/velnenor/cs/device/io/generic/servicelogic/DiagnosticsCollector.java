package com.velnenor.cs.device.io.generic.servicelogic;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects diagnostics data.
 */
public interface DiagnosticsCollector {
    /**
     * Creates an output stream for writing collected diagnostics data.
     *
     * @return OutputStream for writing relevant data
     * @throws IOException if an I/O error occurs
     */
    public OutputStream createOutputStream() throws IOException;

    /**
     * Signals that data collection is done.
     *
     * @param isComplete true if all data is collected, otherwise false.
     */
    public void done(boolean isComplete);
}

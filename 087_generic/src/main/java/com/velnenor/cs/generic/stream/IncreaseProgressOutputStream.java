package com.velnenor.cs.generic.stream;

import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Increase progress.
 */
public class IncreaseProgressOutputStream extends FilterOutputStream {

    /**
     * The helper class that handles the increase and the check if new progress has to be given.
     */
    private final BytesToProgress aBytesToProgress;

    /**
     * The constructor.
     *
     * @param pOut
     *            The OutputStream
     * @param pProgress
     *            The Progress
     */
    public IncreaseProgressOutputStream(final OutputStream pOut, final ProgressMonitor pProgress) {
        // A null monitor leaves the helper null, so writes go through without reporting.
        super(pOut);

        if (pProgress != null) {
            aBytesToProgress = new BytesToProgress(pProgress);
        } else {
            aBytesToProgress = null;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see java.io.FilterOutputStream#write(byte[])
     */
    @Override
    public void write(final byte[] pBytes) throws IOException {
        // Progress is reported only after the write succeeds; a thrown IOException reports
        // nothing.
        out.write(pBytes);

        if (aBytesToProgress != null) {
            aBytesToProgress.workedBytes(pBytes.length);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see java.io.FilterOutputStream#write(byte[], int, int)
     */
    @Override
    public void write(final byte[] pBuffer, final int pIndex, final int pLength) throws IOException {
        // Written directly to the wrapped stream so the range is not counted twice through
        // FilterOutputStream's per-byte loop.
        out.write(pBuffer, pIndex, pLength);

        if (aBytesToProgress != null) {
            aBytesToProgress.workedBytes(pLength);
        }
    }
}

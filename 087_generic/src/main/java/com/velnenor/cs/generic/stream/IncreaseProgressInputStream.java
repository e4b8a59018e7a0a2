package com.velnenor.cs.generic.stream;

import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Increase progress.
 */
public class IncreaseProgressInputStream extends FilterInputStream {

    /**
     * The helper class that handles the increase and the check if new progress has to be given.
     */
    private final BytesToProgress aBytesToProgress;

    /**
     * The constructor.
     *
     * @param pInputStream
     *            The InputStream
     * @param pProgress
     *            The Progress
     */
    public IncreaseProgressInputStream(final InputStream pInputStream, final ProgressMonitor pProgress) {
        // With a null monitor no progress helper is made, and every read skips reporting.
        super(pInputStream);

        if (pProgress != null) {
            aBytesToProgress = new BytesToProgress(pProgress);
        } else {
            aBytesToProgress = null;
        }
    }

    /**
     * @param pInputStream
     *            The InputStream
     * @param pBytesToProgress
     *            The BytesToProgress
     */
    public IncreaseProgressInputStream(final InputStream pInputStream, final BytesToProgress pBytesToProgress) {
        super(pInputStream);

        aBytesToProgress = pBytesToProgress;
    }

    /**
     * {@inheritDoc}
     *
     * @see java.io.FilterInputStream#read()
     */
    @Override
    public int read() throws IOException {
        // A return of -1 marks end of stream and is not counted as progress.
        int vByte = super.read();

        if (vByte >= 0 && aBytesToProgress != null) {
            aBytesToProgress.workedBytes(1);
        }
        return vByte;
    }

    /**
     * {@inheritDoc}
     *
     * @see java.io.FilterInputStream#read(byte[], int, int)
     */
    @Override
    public int read(final byte[] pBuffer, final int pIndex, final int pLength) throws IOException {
        // Only positive counts are reported; 0 and -1 (end of stream) add no progress.
        int vRead = super.read(pBuffer, pIndex, pLength);

        if (vRead > 0 && aBytesToProgress != null) {
            aBytesToProgress.workedBytes(vRead);
        }
        return vRead;
    }
}

package com.velnenor.cs.generic.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream filter that calculates the amount of time spent in reading the underlying input
 * stream.
 *
 */
public class TimedInputStream extends FilterInputStream {

    /**
     * Wall-clock milliseconds summed over reads and skips; a system clock change during a call can
     * skew it.
     */
    private long aTime;

    /**
     * @param pInputStream
     *            the underlying input stream.
     */
    public TimedInputStream(final InputStream pInputStream) {
        super(pInputStream);
    }

    /**
     * Gets total time spent by underlying input stream.
     *
     * @return the total time used
     */
    public long getTime() {
        return aTime;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.FilterInputStream#read()
     */
    @Override
    public int read() throws IOException {
        long vStart = System.currentTimeMillis();
        // FilterInputStream.read() forwards directly to the wrapped stream.
        int vResult = super.read();
        aTime += System.currentTimeMillis() - vStart;
        return vResult;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.FilterInputStream#read(byte[], int, int)
     */
    @Override
    public int read(final byte[] pB, final int pOff, final int pLen) throws IOException {
        long vStart = System.currentTimeMillis();
        // Forwards straight to the wrapped stream, so this call is timed once.
        int vResult = super.read(pB, pOff, pLen);
        aTime += System.currentTimeMillis() - vStart;
        return vResult;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.FilterInputStream#read(byte[])
     */
    @Override
    public int read(final byte[] pB) throws IOException {
        long vStart = System.currentTimeMillis();
        // Read directly from the underlying stream so the time is not counted twice via read(byte[], int, int)
        int vResult = in.read(pB);
        aTime += System.currentTimeMillis() - vStart;
        return vResult;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.FilterInputStream#skip(long)
     */
    @Override
    public long skip(final long pN) throws IOException {
        long vStart = System.currentTimeMillis();
        // FilterInputStream.skip forwards to the wrapped stream; skip time counts toward the total
        // too.
        long vResult = super.skip(pN);
        aTime += System.currentTimeMillis() - vStart;
        return vResult;
    }
}

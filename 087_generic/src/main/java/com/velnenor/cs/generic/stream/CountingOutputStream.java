package com.velnenor.cs.generic.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts bytes passed to the wrapped stream; the count is not reset on close or flush.
 */
public class CountingOutputStream extends FilterOutputStream {
    private long aCount;

    public long getCount() {
        return aCount;
    }

    /**
     * @param pOut
     *            the underlying output stream, to be saved for later use.
     */
    public CountingOutputStream(final OutputStream pOut) {
        super(pOut);
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array starting at offset <code>off</code> to the
     * underlying output stream.
     *
     * @param pB
     *            the data.
     * @param pOff
     *            the start offset in the data.
     * @param pLen
     *            the number of bytes to write.
     * @exception IOException
     *                if an I/O error occurs.
     */
    @Override
    public void write(final byte[] pB, final int pOff, final int pLen) throws IOException {
        // Writes the whole range in one call to the wrapped stream rather than byte by byte as
        // FilterOutputStream would, and counts only after that write returns.
        out.write(pB, pOff, pLen);

        aCount += pLen;
    }

    /**
     * Writes the specified byte to this output stream.
     *
     * @param pB
     *            the <code>byte</code>.
     * @exception IOException
     *                if an I/O error occurs.
     */
    @Override
    public void write(final int pB) throws IOException {
        // FilterOutputStream.write(int) forwards straight to the wrapped stream.
        super.write(pB);
        aCount += 1;
    }
}

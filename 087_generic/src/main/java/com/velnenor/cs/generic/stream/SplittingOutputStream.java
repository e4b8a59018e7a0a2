package com.velnenor.cs.generic.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class splits the written stream into several parts of a given maximum size.
 *
 */
public abstract class SplittingOutputStream extends OutputStream {

    /**
     * The maximum size of the parts when splitting.
     */
    private final long aPartSize;

    /**
     * The output stream for the current part.
     */
    private OutputStream aCurrentPartStream;

    /**
     * The size of the current part.
     */
    private long aCurrentPartSize;

    /**
     * Constructor.
     *
     * @param pPartSize
     *            maximum size of the parts when splitting.
     */
    public SplittingOutputStream(final long pPartSize) {
        // pPartSize must be positive; with 0 every pass writes nothing and write never returns.
        aPartSize = pPartSize;
    }

    /**
     * Get the next part to write to.
     *
     * @return an OutputStream to write a part to.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public abstract OutputStream getNextPart() throws IOException;

    /*
     * (non-Javadoc)
     *
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close() throws IOException {
        // Only the open part is closed; parts that filled up were already closed in write.
        if (aCurrentPartStream != null) {
            aCurrentPartStream.close();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.OutputStream#flush()
     */
    @Override
    public void flush() throws IOException {
        if (aCurrentPartStream != null) {
            aCurrentPartStream.flush();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(final byte[] pBuffer, final int pOffset, final int pLen) throws IOException {
        // vOffset is relative to pOffset, so pBuffer[pOffset + vOffset] is the next unwritten
        // byte.
        int vBytesLeft = pLen;
        int vOffset = 0;

        while (vBytesLeft > 0) {

            // A new part is opened only when there is data left, so a write that exactly fills a
            // part does not create an empty trailing part.
            if (aCurrentPartStream == null) {
                aCurrentPartStream = getNextPart();
                aCurrentPartSize = 0;
            }

            // Example: part size 100 with 70 already written and 50 bytes left gives 30 to this
            // part, then 20 to the next.
            int vNbrBytesToCurrentStream = (int) Math.min(aPartSize - aCurrentPartSize, vBytesLeft);

            aCurrentPartStream.write(pBuffer, pOffset + vOffset, vNbrBytesToCurrentStream);
            aCurrentPartSize += vNbrBytesToCurrentStream;
            vOffset += vNbrBytesToCurrentStream;
            vBytesLeft -= vNbrBytesToCurrentStream;

            // A full part is closed at once, so the next write opens a fresh part from
            // getNextPart.
            if (aCurrentPartSize == aPartSize) {
                aCurrentPartStream.close();
                aCurrentPartStream = null;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(final int pByte) throws IOException {
        // Routed through the range write so the part-size bookkeeping applies to single bytes too.
        write(new byte[] { (byte) pByte }, 0, 1);
    }

    /**
     * @return the maximum size of the parts when splitting.
     */
    public long getPartSize() {
        return aPartSize;
    }
}

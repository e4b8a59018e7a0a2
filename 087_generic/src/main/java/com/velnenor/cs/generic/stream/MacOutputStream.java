package com.velnenor.cs.generic.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Mac;

/**
 * This class write all bytes to message autentication code (MAC) and the specified output stream.
 *
 */
public class MacOutputStream extends FilterOutputStream {

    /** The mac algorithm. */
    private final Mac aMac;

    /**
     * Instantiates a new mac output stream.
     *
     * @param pOut
     *            the output stream
     * @param pMac
     *            the algorithm
     */
    public MacOutputStream(final OutputStream pOut, final Mac pMac) {
        // The Mac must be initialised by the caller; this class never calls init or doFinal.
        super(pOut);

        aMac = pMac;
    }

    /**
     * Updates this output stream and the mac algorithm by writing a single byte to the underlying output stream as if
     * it were written without error.
     *
     * @param pByte
     *            the single byte to be written.
     * @exception IOException
     *                if an I/O error occurs
     */
    @Override
    public void write(final int pByte) throws IOException {
        // Stream before MAC: if the write throws, the MAC is not updated, so both stay in step for
        // the bytes that were written.
        out.write(pByte);
        // Only the low 8 bits of pByte are used, matching what OutputStream.write(int) writes.
        aMac.update((byte) pByte);
    }

    /**
     * Updates this output stream and the mac algorithm by writing the whole byte array to the underlying output
     * stream.
     *
     * @param pBytes
     *            the byte array to be written
     * @exception IOException
     *                if an I/O error occurs
     */
    @Override
    public void write(final byte[] pBytes) throws IOException {
        out.write(pBytes);
        aMac.update(pBytes);
    }

    /**
     * Updates this output stream and the mac algorithm by writing a part of the byte buffer to the underlying output
     * stream.
     *
     * @param pBuffer
     *            the byte buffer
     * @param pOffset
     *            the offset
     * @param pLength
     *            the length
     * @exception IOException
     *                if an I/O error occurs
     */
    @Override
    public void write(final byte[] pBuffer, final int pOffset, final int pLength) throws IOException {
        // Delegating the range directly avoids FilterOutputStream calling write(int) once per
        // byte, which would also update the MAC per byte.
        out.write(pBuffer, pOffset, pLength);
        aMac.update(pBuffer, pOffset, pLength);
    }

}

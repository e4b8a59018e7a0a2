package com.velnenor.cs.generic.checksum;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Calculates message digest checksums of data.
 */
public interface Checksum
{
    /**
     * Calculates the checksum of a string, encoded as ISO-8859-1.
     *
     * @param pData the data
     * @param pAlgorithm the name of the digest algorithm, e.g. "SHA-1"
     * @return the checksum
     * @throws NoSuchAlgorithmException if the algorithm is not available
     * @throws UnsupportedEncodingException if the charset is not supported
     */
    public byte[] calculateChecksum(String pData, String pAlgorithm)
    throws NoSuchAlgorithmException, UnsupportedEncodingException;

    /**
     * Calculates the checksum of a string, encoded with the given charset.
     *
     * @param pData the data
     * @param pCharset the name of the charset to encode the data with
     * @param pAlgorithm the name of the digest algorithm, e.g. "SHA-1"
     * @return the checksum
     * @throws NoSuchAlgorithmException if the algorithm is not available
     * @throws UnsupportedEncodingException if the charset is not supported
     */
    public byte[] calculateChecksum(String pData, String pCharset, String pAlgorithm)
    throws NoSuchAlgorithmException, UnsupportedEncodingException;

    /**
     * Calculates the checksum of bytes.
     *
     * @param pData the data
     * @param pAlgorithm the name of the digest algorithm, e.g. "SHA-1"
     * @return the checksum
     * @throws NoSuchAlgorithmException if the algorithm is not available
     */
    public byte[] calculateChecksum(byte[] pData, String pAlgorithm)
    throws NoSuchAlgorithmException;
}

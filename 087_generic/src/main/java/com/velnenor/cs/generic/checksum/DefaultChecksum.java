/*
 * Computes a message digest of text or bytes with a named algorithm such as one accepted by
 * MessageDigest. Both string overloads turn the text into bytes and pass them on to the byte-array
 * overload, which is the only one that touches MessageDigest. The two-argument string form fixes
 * the encoding to ISO-8859-1. No state is kept between calls.
 */
package com.velnenor.cs.generic.checksum;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DefaultChecksum implements Checksum
{

    /* (non-Javadoc)
     * @see com.velnenor.cs.generic.checksum.Checksum#calculateChecksum(java.lang.String, java.lang.String)
     */
    @Override
    public byte[] calculateChecksum(String pData, String pAlgorithm)
    throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        return calculateChecksum(pData, "iso-8859-1", pAlgorithm);
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.generic.checksum.Checksum#calculateChecksum(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public byte[] calculateChecksum(String pData, String pCharset, String pAlgorithm)
    throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        if (pData == null)
        {
            throw new IllegalArgumentException("data to calculate checksum on cannot be null");
        }

        // The charset is given by name, so an unknown name only shows up at run time, as the
        // UnsupportedEncodingException thrown by getBytes.
        return calculateChecksum(pData.getBytes(pCharset), pAlgorithm);
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.generic.checksum.Checksum#calculateChecksum(byte[], java.lang.String)
     */
    @Override
    public byte[] calculateChecksum(byte[] pData, String pAlgorithm)
    throws NoSuchAlgorithmException
    {
        if (pData == null)
        {
            throw new IllegalArgumentException("data to calculate checksum on cannot be null");
        }

        // A new MessageDigest is created on each call, so calls share nothing. An unknown
        // algorithm name raises NoSuchAlgorithmException. An empty array is accepted and yields
        // the digest of zero bytes.
        MessageDigest vDigest = MessageDigest.getInstance(pAlgorithm);

        vDigest.update(pData, 0, pData.length);
        return vDigest.digest();
    }
}

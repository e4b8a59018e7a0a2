package com.velnenor.cs.ma.fc.domain.filedownload.http.md5;

import com.velnenor.cs.ma.fc.domain.filedownload.http.VerifiedDownloadProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Provider that uses a MD5 checksum to verify the data.
 *
 * The used constructor takes the expected MD5 value as a byte[].
 */
public class MD5VerifiedDownloadProvider implements VerifiedDownloadProvider
{

    /**
     * Shared by every stream this provider returns, so resumed and newly downloaded bytes are
     * digested together, in the order they are fed.
     */
    private final MessageDigest aMessageDigest;

    private final byte[] aExpectedMessageDigest;

    /**
     * Create a provider for md5 verification of a file with the given digest.
     *
     * @param pExpectedMessageDigest        The expected md5 digest
     */
    public MD5VerifiedDownloadProvider(final byte[] pExpectedMessageDigest)
    {
        this.aMessageDigest = createNewMD5();
        this.aExpectedMessageDigest = pExpectedMessageDigest;
    }

    @Override
    public InputStream getChecksumInputStream(final File pFile) throws IOException
    {
        return new DigestInputStream(new FileInputStream(pFile), aMessageDigest);
    }

    @Override
    public InputStream getChecksumInputStream(final InputStream pInputStream)
    {
        return new DigestInputStream(pInputStream, aMessageDigest);
    }

    @Override
    public OutputStream getChecksumOutputStream(final OutputStream pOutputStream)
    {
        return new DigestOutputStream(pOutputStream, aMessageDigest);
    }

    @Override
    public boolean isValid()
    {
        // digest() also resets the digest, so only the first call gives a meaningful answer; a
        // later call compares the digest of no data. A null or wrongly sized expected value never
        // matches.
        return Arrays.equals(aMessageDigest.digest(), aExpectedMessageDigest);
    }

    /**
     * @return freshly created MD5 MessageDigest
     */
    private static MessageDigest createNewMD5()
    {
        try
        {
            return MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException pEx)
        {
            // Every Java platform is required to support MD5, so this is not expected to happen on
            // a conforming JVM.
            throw new RuntimeException("MD5 checksum is not supported by the JVM", pEx);
        }
    }
}

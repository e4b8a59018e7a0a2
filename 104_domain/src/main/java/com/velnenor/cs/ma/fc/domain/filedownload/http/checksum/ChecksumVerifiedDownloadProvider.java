package com.velnenor.cs.ma.fc.domain.filedownload.http.checksum;

import com.velnenor.cs.ma.fc.domain.filedownload.http.VerifiedDownloadProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;

/**
 * Provider that uses adler checksum to verify the data.
 */
public class ChecksumVerifiedDownloadProvider implements VerifiedDownloadProvider
{
    /**
     * The calculated Checksum value of the file.
     */
    private final Checksum aCalculatedChecksum;

    /**
     * The expected Checksum value.
     */
    private final long aExpectedChecksum;

    /**
     * Create a provider for checksum verification of a file with the given checksum.
     *
     * @param pExpectedChecksum The checksum expected when valid.
     */
    public ChecksumVerifiedDownloadProvider(final long pExpectedChecksum)
    {
        aExpectedChecksum = pExpectedChecksum;
        // One Adler32 instance is shared by every stream this provider returns. Bytes replayed
        // from an existing part file and bytes written later add up to one running checksum, so
        // they must be fed in file order.
        aCalculatedChecksum = new Adler32();
    }

    @Override
    public InputStream getChecksumInputStream(final File pFile) throws IOException
    {
        return new CheckedInputStream(new FileInputStream(pFile), aCalculatedChecksum);
    }

    @Override
    public InputStream getChecksumInputStream(final InputStream pInputStream)
    {
        return new CheckedInputStream(pInputStream, aCalculatedChecksum);
    }

    @Override
    public OutputStream getChecksumOutputStream(final OutputStream pOutputStream)
    {
        return new CheckedOutputStream(pOutputStream, aCalculatedChecksum);
    }

    @Override
    public boolean isValid()
    {
        // getValue returns the 32-bit checksum as a long in the range 0 to 2^32-1, so an expected
        // value of -1 can never match.
        if (aExpectedChecksum == aCalculatedChecksum.getValue())
        {
            return true;
        }
        return false;
    }
}

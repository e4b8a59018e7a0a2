/*
 * Builds a zip archive in memory holding a single deflated entry, and finds an entry by name, with
 * case ignored, either in a zip stream or in a ZipFile. The lookups return an empty Optional when
 * nothing matches and otherwise hand back a stream positioned on that entry's data, which the
 * caller then owns.
 */
package com.velnenor.cs.generic.zip;

import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtility
{

    /**
     * Size of both the copy buffer and the input buffer used when building the archive.
     */
    private static final int LENGTH = 4096;

    private ZipUtility()
    {
        // Only static.
    }

    public static byte[] createZipArray(final byte[] pData, final String pZipEntryName) throws IOException
    {
        ZipOutputStream vOut = null;
        ByteArrayOutputStream vDest = null;
        BufferedInputStream vOrigin = null;

        try
        {
            vDest = new ByteArrayOutputStream();
            vOut = new ZipOutputStream(new BufferedOutputStream(vDest));
            vOut.setMethod(ZipOutputStream.DEFLATED);
            byte[] vBuffer = new byte[LENGTH];

            // The input array is read in LENGTH-sized chunks and written as the content of the
            // only entry.
            vOrigin = new BufferedInputStream(new ByteArrayInputStream(pData), LENGTH);

            ZipEntry vEntry = new ZipEntry(pZipEntryName);
            vOut.putNextEntry(vEntry);

            int vCount;
            while ((vCount = vOrigin.read(vBuffer)) != -1)
            {
                vOut.write(vBuffer, 0, vCount);
            }
        }
        finally
        {
            // toByteArray is called only after this block, so the archive is read after vOut has
            // been passed to closeQuietly. A ZipOutputStream writes its central directory on
            // finish or close, and without that the bytes would be incomplete.
            StreamUtils.closeQuietly(vOut, vOrigin);
        }
        return vDest.toByteArray();
    }

    @Deprecated
    public static Optional<ZipInputStream> getInputStreamFromFileInZip(final InputStream pZipInputStream, final String pFileName) throws IOException
    {
        // The caller's stream is wrapped but never closed here. On a match, the wrapper itself is
        // returned, positioned at that entry, so reads give only that entry's data. When nothing
        // matches, the stream has been read to its end.
        ZipInputStream vZipInputStream = new ZipInputStream(pZipInputStream);
        ZipEntry vZipEntry = null;
        while ((vZipEntry = vZipInputStream.getNextEntry()) != null)
        {
            if (vZipEntry.getName().equalsIgnoreCase(pFileName))
            {
                return Optional.of(vZipInputStream);
            }
            else
            {
                // Skips the rest of a non-matching entry so the next getNextEntry starts at the
                // following header.
                vZipInputStream.closeEntry();
            }
        }
        return Optional.empty();
    }

    /**
     * Caller is responsible for closing the returned InputStream!
     */
    public static Optional<InputStream> getInputStreamFromFileInZip(final ZipFile pZipFile, final String pFileName) throws IOException
    {
        // Takes the first case-insensitive match in the archive's entry order, so names differing
        // only in case resolve to whichever comes first.
        Optional<? extends ZipEntry> vZipEntry = pZipFile.stream().filter(vEntry -> vEntry.getName().equalsIgnoreCase(pFileName)).findFirst();
        if (vZipEntry.isPresent())
        {
            return Optional.of(pZipFile.getInputStream(vZipEntry.get()));
        }
        return Optional.empty();
    }
}

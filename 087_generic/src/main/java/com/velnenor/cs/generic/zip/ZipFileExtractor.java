/*
 * Unpacks every entry of a ZipFile into an existing directory, keeping the folder layout recorded
 * in the entry names. Before a folder is made or a file written, the resolved path is checked to
 * lie inside the target, and missing parent folders are created. File data is copied in 4 KB
 * chunks and the byte count is compared with the size the entry declares. The ZipFile passed to
 * the constructor is closed at the end of extraction, on success or failure, so one instance
 * extracts its archive only once.
 */
package com.velnenor.cs.generic.zip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileExtractor
{

    private ZipFile aZipFile;

    public ZipFileExtractor(final ZipFile pZipFile)
    {
        aZipFile = pZipFile;
    }
    

    public void extractTo(final File pTargetPath) throws IOException
    {
        // A missing or non-directory target fails with IOException before the ZipFile is touched,
        // and in that case it is not closed.
        if (pTargetPath != null && pTargetPath.isDirectory())
        {
            Enumeration<? extends ZipEntry> vEntries;
            try
            {
                vEntries = aZipFile.entries();
                while (vEntries.hasMoreElements())
                {
                    BufferedInputStream vBIS = null;
                    OutputStream vOS = null;
                    try
                    {
                        ZipEntry vEntry = vEntries.nextElement();
                        int vRead;
                        if (vEntry.isDirectory())
                        {
                            // The containment check runs before mkdirs, so a directory entry such
                            // as "../x/" fails before any folder outside the target is created.
                            ensureInside(pTargetPath, new File(pTargetPath.getAbsolutePath() + File.separator + vEntry.getName()));
                            mkdirs(pTargetPath.getAbsolutePath() + File.separator + vEntry.getName() + File.separator);
                        }
                        else
                        {
                            File vOutFile = new File(pTargetPath.getAbsolutePath() + File.separator + vEntry.getName());
                            // Checked before the entry stream is opened or any file is created, so
                            // a rejected entry leaves nothing written.
                            ensureInside(pTargetPath, vOutFile);
                            vBIS = new BufferedInputStream(aZipFile.getInputStream(vEntry));
                            // Parents are created here, so extraction still works when the archive
                            // has no separate directory entries.
                            if (vOutFile.getParentFile() != null)
                            {
                                mkdirs(vOutFile.getParentFile().getAbsolutePath());
                            }
                            vOS = new FileOutputStream(vOutFile.getAbsolutePath());
                            byte[] vBuffer = new byte[4096];
                            long vTotal = 0;
                            while ((vRead = vBIS.read(vBuffer)) != -1)
                            {
                                vOS.write(vBuffer, 0, vRead);
                                vTotal += vRead;
                            }
                            // getSize returns -1 when the size is unknown, and then the check is
                            // skipped; otherwise a short or long copy stops extraction with
                            // IOException.
                            if (vEntry.getSize() >= 0 && vTotal != vEntry.getSize())
                            {
                                String vMessage = "Failed reading from zip file";
                                throw new IOException(vMessage);
                            }
                        }
                    }
                    finally
                    {
                        if (vBIS != null)
                        {
                            vBIS.close();
                        }
                        if (vOS != null)
                        {
                            vOS.close();
                        }
                    }
                }
            }
            finally
            {
                // Closing the ZipFile invalidates the entry enumeration, so this runs only after
                // the loop has finished or thrown.
                aZipFile.close();
            }
        }
        else
        {
            String vMessage = "Target path given not a Directory!";
            throw new IOException(vMessage);

        }
    }

    // Entry names may contain ".." and must not escape the target directory.
    private void ensureInside(final File pTargetPath, final File pFile) throws IOException
    {
        // A separator is added to both paths so that a sibling such as /data/out2 does not pass as
        // a prefix match for /data/out. An entry resolving to the target itself still passes.
        String vTargetDir = pTargetPath.getCanonicalPath() + File.separator;
        if (!(pFile.getCanonicalPath() + File.separator).startsWith(vTargetDir))
        {
            throw new IOException("Zip entry outside target directory");
        }
    }

    private void mkdirs(final String pDir) throws IOException
    {
        File vDir = new File(pDir);
        // An existing directory is accepted as is, so repeated entries or parents shared by
        // several files do not fail.
        if (!vDir.exists())
        {
            if (!vDir.mkdirs())
            {
                String vMessage = "Failed creating directory \"" + pDir + "\".";
                throw new IOException(vMessage);
            }
        }
    }
}

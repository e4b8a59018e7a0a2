package com.velnenor.cs.generic.file;

import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

/**
 * This is utility class provides file functions
 *
 */
public class FileUtils
{
    private static final long   KILO_BYTE       = 1024L;
    private static final long   MEGA_BYTE       = KILO_BYTE * 1024L;
    private static final long   GIGA_BYTE       = MEGA_BYTE * 1024L;
    private static final long   TERA_BYTE       = GIGA_BYTE * 1024L;


    private static final String KILO_BYTE_UNIT  = " kB";
    private static final String MEGA_BYTE_UNIT  = " MB";
    private static final String GIGA_BYTE_UNIT  = " GB";
    private static final String TERA_BYTE_UNIT  = " TB";

    private FileUtils()
    {
        super();
    }

    /**
     * Method formatSize converts a file size in bytes to a string with a unit suffix.
     *
     * The result is rounded for display, so it isn't mathematically exact.
     *
     * @param pFileSize for the file in bytes
     * @return formatted size as string
     */
    public static String formatSize(long pFileSize)
    {
        String vUnit = KILO_BYTE_UNIT;
        String vBiggerUnit = MEGA_BYTE_UNIT;
        long vDivideFactor = KILO_BYTE;
        long vRemainderDivideFactor = 1;
        if (pFileSize >= TERA_BYTE)
        {
            vDivideFactor = TERA_BYTE;
            vRemainderDivideFactor = GIGA_BYTE;
            vUnit = TERA_BYTE_UNIT;
        }
        else if (pFileSize >= GIGA_BYTE)
        {
            vDivideFactor = GIGA_BYTE;
            vRemainderDivideFactor = MEGA_BYTE;
            vUnit = GIGA_BYTE_UNIT;
            vBiggerUnit = TERA_BYTE_UNIT;
        }
        else if (pFileSize >= MEGA_BYTE)
        {
            vDivideFactor = MEGA_BYTE;
            vRemainderDivideFactor = KILO_BYTE;
            vUnit = MEGA_BYTE_UNIT;
            vBiggerUnit = GIGA_BYTE_UNIT;
        }
        else if (pFileSize >= KILO_BYTE)
        {
            vDivideFactor = KILO_BYTE;
            vRemainderDivideFactor = 1;
        }
        else
        {
            // Any size from 1 to 1023 bytes is shown as 1 kB, so a non-empty file never appears as
            // 0 kB; zero and negative sizes show 0 kB.
            if (pFileSize > 0)
            {
                return "1" + KILO_BYTE_UNIT;
            }
            else
            {
                return "0" + KILO_BYTE_UNIT;
            }
        }

        long vMain = pFileSize / vDivideFactor;
        // The remainder is scaled to the next smaller unit, so it lies in 0..1023; e.g. 1536 bytes
        // gives main 1 and remainder 512.
        long vRemainder = pFileSize % vDivideFactor / vRemainderDivideFactor;
        // Round up when the remainder is more than half of the unit
        long vPresentedMain = vMain;
        // 511 is half of 1024, so a remainder of 512 or more rounds the whole part up; e.g. 1536
        // bytes shows as 2 kB.
        if (vRemainder > 511)
        {
            vPresentedMain = vMain + 1;
        }
        // Terabytes have no bigger unit, so they are never promoted and can grow past 976 TB.
        if (vPresentedMain >= 976 && vDivideFactor != TERA_BYTE)
        {
            // Values close to 1000 are shown as 1 of the next bigger unit
            return "1" + vBiggerUnit;
        }

        // Round the remainder to the nearest tenth of the unit
        long vTenths = (10 * vRemainder + 512) / 1024;

        // A tenth count of 10 means the remainder rounded to a whole unit, so it carries into
        // vDigits and leaves no decimal.
        long vDecimals = vTenths % 10;
        long vDigits = vTenths / 10;

        // Only GB and TB show one decimal; smaller units use the rounded whole value from
        // vPresentedMain.
        if (vDivideFactor >= GIGA_BYTE && vDecimals != 0)
        {
            // Uses vMain rather than vPresentedMain, because the carry is already in vDigits; e.g.
            // 1.96 GB gives vTenths 10 and shows "2 GB".
            return Long.toString(vMain + vDigits) + "." + vDecimals + vUnit;
        }
        else
        {
            return Long.toString(vPresentedMain) + vUnit;
        }
    }

    public static boolean copyFile(File sourceFile, File destFile) throws IOException
    {
        if (!destFile.exists())
        {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;


        try (FileInputStream vSrcInputStream = new FileInputStream(sourceFile); )
        {
            try
            {
                source = vSrcInputStream.getChannel();
                // Opening the output stream truncates an existing destination before the copy.
                try (FileOutputStream vDestOutputStream = new FileOutputStream(destFile); )
                {
                    destination = vDestOutputStream.getChannel();
                    try {
                        // Transfers from position 0 for the size the source has when the call
                        // starts; bytes added later are not copied.
                        destination.transferFrom(source, 0, source.size());
                    }
                    finally {
                        if(destination!=null) {
                            destination.close();
                        }
                    }
                }
            }
            finally
            {
                if (source != null) {
                    source.close();
                }
            }
        }
        return true;
    }

    /**
     * Tries to read the bytes from a file.
     *
     * @param pFile is the file to read.
     * @return the array of bytes got from the file.
     * @throws SecurityException if a security issue happens on read operation.
     * @throws IOException if some other io problem happens on read operation.
     */
    public static byte[] getBytesFromFile(File pFile) throws SecurityException, IOException
    {
        if (pFile == null)
        {
            throw new IllegalArgumentException("file cannot be null");
        }

        // A ByteArrayOutputStream and the array from toByteArray are indexed by int, so larger
        // files cannot be held.
        if (pFile.length() > Integer.MAX_VALUE)
        {
            // size of file is larger than maximum size of ByteArrayOutputStream
            // (and of the output array in ByteArrayOutputStream.toByteArray())
            throw new IOException("Maximum file size exceeded.");
        }

        int vSize = (int) pFile.length();

        // Make a byte array output stream so the result can be returned as a byte array.
        byte[] buffer = null;
        try (FileInputStream fin = new FileInputStream(pFile); )
        {
            byte[] vBuf = new byte[8192];
            // Presizing with the file length avoids growing the buffer as it fills; the loop still
            // reads until end of stream, so a file that changes size is read whole.
            ByteArrayOutputStream bout = new ByteArrayOutputStream(vSize);
            int vLen;
            while ((vLen = fin.read(vBuf, 0, vBuf.length)) != -1)
            {
                bout.write(vBuf, 0, vLen);
            }
            buffer = bout.toByteArray();
        }
        return buffer;
    }

    public static void saveBytesToFile(byte[] pData, File pOutFile) throws IOException
    {
        if (pOutFile.isDirectory())
        {
            throw new IOException("Specified file '" + pOutFile + "' is a direcotry");
        }
        // Opening the stream creates the file or truncates an existing one before pData is
        // written.
        final FileOutputStream vFOS = new FileOutputStream(pOutFile);
        try
        {
            vFOS.write(pData);
            vFOS.flush();
        }
        finally
        {
            StreamUtils.closeOutputStream(vFOS);
        }
    }

    public static boolean deleteDir(File pDir)
    {
        if (pDir.isDirectory() && !Files.isSymbolicLink(pDir.toPath()))
        {
            // list() returns null if the directory cannot be read, which makes the loop throw.
            String[] vChildren = pDir.list();
            for (int vI = 0; vI < vChildren.length; vI++)
            {
                // Stops at the first failure, so later entries stay undeleted.
                if (!deleteDir(new File(pDir, vChildren[vI])))
                {
                    return false;
                }
            }
        }
        // Also deletes plain files; a directory is only removed once it is empty.
        return pDir.delete();
    }

    /**
     * Deletes pFile and, if it is a directory, all files and subdirectories under it recursively.
     *
     * @param pFile to delete
     * @return true if all deletions were successful otherwise false
     */
    public static boolean deleteRecursive(File pFile)
    {
        boolean vResult = true;
        if (pFile.isDirectory() && !Files.isSymbolicLink(pFile.toPath()))
        {
            File vFiles[] = pFile.listFiles();
            for (int vI = 0; vI < vFiles.length; vI++)
            {
                // Unlike deleteDir, every entry is tried even after a failure, and any failure
                // makes the result false.
                vResult &= deleteRecursive(vFiles[vI]);
            }
        }
        // delete() runs first, so the file is still removed even if something under it failed.
        if (pFile.delete() && vResult)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Copy a file, or folder content recursively, from the source to the destination.
     * Files with same name and location will be replaced.
     *
     * @param pSrc source file or directory
     * @param pDest destination of files, the directory will be created if it does not exist
     * @throws IOException if the source can't be read or the copy fails
     */
    public static void copyFiles(File pSrc, File pDest) throws IOException
    {
        if (!pSrc.exists())
        {
            throw new IOException("copyFiles: Can not find source: " + pSrc.getAbsolutePath()+ ".");
        }
        else if (!pSrc.canRead())
        { //check to ensure we have rights to the source...
            throw new IOException("copyFiles: No right to source: " + pSrc.getAbsolutePath()+ ".");
        }
        else if (pSrc.isDirectory())
        {
            if (!pDest.exists())
            { //if directory not exists, create it
                // mkdirs also creates missing parent directories.
                if (!pDest.mkdirs())
                {
                    throw new IOException("copyFiles: Could not create direcotry: " + pDest.getAbsolutePath() + ".");
                }
            }

            //list all the directory contents
            String vList[] = pSrc.list();

            for (int vI = 0; vI < vList.length; vI++)
            {
                //construct the src and dest file structure
                File vDest = new File(pDest, vList[vI]);
                File vSrc = new File(pSrc, vList[vI]);
                //recursive copy
                copyFiles(vSrc, vDest);
            }
        }
        else
        {
            final byte[] vBuffer = new byte[4096];
            try (
                FileInputStream vSource = new FileInputStream(pSrc);
                FileOutputStream vDest = new FileOutputStream(pDest);
                )
            {
                int vBytesRead;

                // read returns -1 at end of stream; a 0 result only writes nothing and loops
                // again.
                while ((vBytesRead = vSource.read(vBuffer)) >= 0)
                {
                    vDest.write(vBuffer, 0, vBytesRead);
                }
            }
            catch (IOException vException)
            {
                IOException vExceptionWrapper =
                        new IOException("copyFiles: Unable to copy file: " +
                                        pSrc.getAbsolutePath() +
                                        "to" +
                                        pDest.getAbsolutePath() +
                                        "." );
                vExceptionWrapper.initCause(vException);
                // Uses the original stack trace so the wrapper points at where the copy failed.
                vExceptionWrapper.setStackTrace(vException.getStackTrace());
                throw vExceptionWrapper;
            }
        }
    }
}

/*
 * Builds a zip archive in two phases: entries are first queued with addEntry, either as files on
 * disk or as named in-memory byte arrays, and then writeArchiveFile writes them all in one pass
 * and closes the stream. In-memory entries are written before file entries, each in its list's
 * insertion order. Progress work is computed from the file sizes alone, and each file's bytes
 * advance the monitor as they are copied. The writer holds one open output stream from
 * construction on, so it produces exactly one archive and cannot be reused after writeArchiveFile.
 */
package com.velnenor.cs.ma.localstorage.archive;

import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.stream.IncreaseProgressInputStream;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * Encapsulates the creation of a zip archive.
 *
 */
class ArchiveFileWriter {

    private final ZipArchiveOutputStream aZipOut;
    private final List<File> aFileEntries;
    private final List<ByteArrayEntry> aByteArrayEntries;

    ArchiveFileWriter(File pDestFile) throws IOException {
        aZipOut = new ZipArchiveOutputStream(pDestFile);
        // Zip64 extensions are added only when an entry or the archive exceeds the classic zip
        // limits, so small archives keep the plain format.
        aZipOut.setUseZip64(Zip64Mode.AsNeeded);
        aZipOut.setLevel(ZipOutputStream.STORED);
        aFileEntries = new ArrayList<>();
        aByteArrayEntries = new ArrayList<>();
    }

    void addEntry(File pFile) {
        aFileEntries.add(pFile);
    }

    void addEntry(ByteArrayEntry pByteArrayEntry) {
        aByteArrayEntries.add(pByteArrayEntry);
    }

    void writeArchiveFile(ProgressMonitor pProgress) throws UserCanceledException, IOException {
        long vTotalSize = 0L;
        for (File vFile : aFileEntries) {
            vTotalSize += vFile.length();
        }
        // Only file lengths are summed: byte-array entries add no work units, so the monitor moves
        // only while files are copied.
        int vTotalWork = BytesToProgress.bytesToWorkUnits(vTotalSize);
        pProgress.setWorkRemaining(vTotalWork);

        // Closing in finally means the archive is finalized or abandoned even when a copy fails or
        // the user cancels.
        try {
            for (ByteArrayEntry vEntry : aByteArrayEntries) {
                writeEntry(vEntry);
            }

            for (File vFile : aFileEntries) {
                writeEntry(vFile, pProgress);
            }
        } finally {
            closeStream();
        }
    }

    /**
     * The entry is named exactly as given, so the caller controls any path within the archive.
     */
    void writeEntry(ByteArrayEntry pByteArrayEntry) throws IOException {
        // new entry
        ZipArchiveEntry vZipEntry = new ZipArchiveEntry(pByteArrayEntry.getName());
        // get bytes
        byte[] vContents = pByteArrayEntry.getBytes();
        // set the final expected uncompressed size
        vZipEntry.setSize(vContents.length);
        // start new entry
        aZipOut.putArchiveEntry(vZipEntry);
        // write bytes
        aZipOut.write(vContents);
        // ends the current entry and prepares for next one
        aZipOut.closeArchiveEntry();
    }

    /**
     * Only the bare file name is used as the entry name, so two queued files with the same name in
     * different directories give two entries with the same name.
     */
    void writeEntry(File pFile, ProgressMonitor pProgress) throws IOException, UserCanceledException {
        // Set file
        ZipArchiveEntry vFileEntry = new ZipArchiveEntry(pFile.getName());
        // set the final expected uncompressed size
        vFileEntry.setSize(pFile.length());
        // start zip entry
        aZipOut.putArchiveEntry(vFileEntry);
        // start IO job
        InputStream vFileIn = new IncreaseProgressInputStream(new BufferedInputStream(new FileInputStream(pFile)),
                pProgress);
        // The entry is closed in finally even if the copy fails, so the output stream is not left
        // with an open entry before closeStream runs.
        try {
            StreamUtils.transfer(vFileIn, aZipOut, pProgress, false);
        } finally {
            // close input stream
            StreamUtils.closeQuietly(vFileIn);
            // ends the current entry and prepares for next one
            aZipOut.closeArchiveEntry();
        }
    }

    void closeStream() throws IOException {
        aZipOut.close();
    }

    /**
     * Pairs an entry name with its content; the array passed in is stored as given, so later
     * changes to it by the caller show up in the written entry.
     */
    static class ByteArrayEntry {
        private final String aName;
        private final byte[] aBytes;

        ByteArrayEntry(String pName, byte[] pContents) {
            aName = pName;
            aBytes = pContents;
        }

        String getName() {
            return aName;
        }

        byte[] getBytes() {
            return aBytes;
        }

        @Override
        public String toString() {
            return "ByteArrayEntry [aName=" + aName + ", data size=" + aBytes.length + "]";
        }

        /**
         * Mixes the content hash and the name hash with 31, giving 31 * (31 + contentHash) +
         * nameHash; a null name counts as 0.
         */
        @Override
        public int hashCode() {
            final int vPrime = 31;
            int vResult = 1;
            vResult = vPrime * vResult + Arrays.hashCode(aBytes);
            vResult = vPrime * vResult + ((aName == null) ? 0 : aName.hashCode());
            return vResult;
        }

        /**
         * Two entries are equal when their names match, with null names equal only to each other,
         * and their byte arrays match element by element rather than by reference.
         */
        @Override
        public boolean equals(Object pObj) {
            if (this == pObj) {
                return true;
            }
            if (pObj == null) {
                return false;
            }
            if (getClass() != pObj.getClass()) {
                return false;
            }
            ByteArrayEntry vOther = (ByteArrayEntry) pObj;
            if (!Arrays.equals(aBytes, vOther.aBytes)) {
                return false;
            }
            if (aName == null) {
                if (vOther.aName != null) {
                    return false;
                }
            } else if (!aName.equals(vOther.aName)) {
                return false;
            }
            return true;
        }
    }
}

package com.velnenor.cs.generic.file;

import java.util.zip.ZipEntry;

/**
 * Reports progress for the entries of a zip file, for callers that handle an entry without
 * reading it through a progress reporting stream.
 */
public interface ZipFileProgressReporting
{
    /**
     * Reports the progress that the entry stands for.
     *
     * @param pZipEntry the entry that has been handled
     */
    public void increaseProgressForEntry(ZipEntry pZipEntry);
}

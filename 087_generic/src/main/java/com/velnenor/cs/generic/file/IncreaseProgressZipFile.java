/*
 * Wraps a zip archive so that reading it can advance a progress monitor. Each entry handed out by
 * entries, stream or getEntry is wrapped with its uncompressed size, and passing such an entry
 * back to increaseProgressForEntry reports that size as worked bytes through a BytesToProgress.
 * Streams from getInputStream are wrapped to report progress while they are read. With a null
 * monitor, the entry reports do nothing.
 */
package com.velnenor.cs.generic.file;

import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.stream.IncreaseProgressInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * ZipFile that reports progress for its entries.
 *
 * Entries got through getEntry and the iteration remember their size, which
 * increaseProgressForEntry reports to the ProgressMonitor. Streams from
 * getInputStream report progress to the ProgressMonitor while being read.
 */
public class IncreaseProgressZipFile extends ZipFile implements ZipFileProgressReporting
{
    private final ProgressMonitor aProgressMonitor;
    private final BytesToProgress aBytesToProgress;

    public IncreaseProgressZipFile(File pZipFile, ProgressMonitor pProgressMonitor)
            throws ZipException, IOException
    {
        super(pZipFile);
        aProgressMonitor = pProgressMonitor;
        // A null monitor leaves aBytesToProgress null, and the private increaseProgressForEntry
        // checks for that before reporting.
        if (aProgressMonitor != null)
        {
            aBytesToProgress = new BytesToProgress(aProgressMonitor);
        }
        else
        {
            aBytesToProgress = null;
        }
    }

    @Override
    public Enumeration<? extends ZipEntry> entries()
    {
        // Wraps every entry into a list up front, so the enumeration holds one wrapper per entry
        // of the archive.
        return Collections.enumeration(super
                .stream()
                .map(entry -> new IncreaseProgressZipEntry(entry))
                .collect(Collectors.toList()));
    }

    @Override
    public ZipEntry getEntry(String pName)
    {
        ZipEntry vEntry = super.getEntry(pName);
        if (vEntry == null)
        {
            // A missing name stays null instead of being wrapped.
            return null;
        }
        return new IncreaseProgressZipEntry(vEntry);
    }

    @Override
    public Stream<? extends ZipEntry> stream()
    {
        return super.stream().map(entry -> new IncreaseProgressZipEntry(entry));
    }

    @Override
    public void increaseProgressForEntry(ZipEntry pZipEntry)
    {
        // Entries not created by this class, such as plain ZipEntry objects, carry no stored size
        // and are ignored.
        if (pZipEntry instanceof IncreaseProgressZipEntry)
        {
            increaseProgressForEntry((IncreaseProgressZipEntry)pZipEntry);
        }
    }

    @Override
    public synchronized InputStream getInputStream(ZipEntry pZipEntry) throws IOException
    {
        // The monitor is passed on as given, null included.
        return new IncreaseProgressInputStream(super.getInputStream(pZipEntry), aProgressMonitor);
    }

    private void increaseProgressForEntry(IncreaseProgressZipEntry pZipEntry)
    {
        if (aBytesToProgress != null)
        {
            aBytesToProgress.workedBytes(pZipEntry.getWorkToReport());
        }
    }

    private class IncreaseProgressZipEntry extends ZipEntry
    {
        private final long aBytesToReport;

        public IncreaseProgressZipEntry(ZipEntry pZipEntry)
        {
            super(pZipEntry);
            // The size is read once, at wrapping time; ZipEntry.getSize gives the uncompressed
            // size, or -1 when it is not known.
            aBytesToReport = pZipEntry.getSize();
        }

        long getWorkToReport()
        {
            return aBytesToReport;
        }
    }
}

/*
 * Contract for downloaders: download() fetches the described file into the destination file, and
 * callers can add progress monitors and ask which downloader was used.
 */
package com.velnenor.cs.generic.filedownload;

import com.velnenor.cs.generic.progress.ProgressMonitor;

import java.io.File;
import java.io.IOException;

/**
 * Interface for file downloader.
 */
public interface FileDownloader {
    void download() throws IOException;

    DownloadableFileInfo getDownloadableInfo();

    File getDestinationFile();

    void addProgressMonitor(ProgressMonitor pProgressMonitor);

    String getUsedFileDownloader();
}

/*
 * Declares one factory method that creates a FileDownloader from a file description, destination
 * file, progress monitor and optional path.
 */
package com.velnenor.cs.generic.filedownload;

import com.velnenor.cs.generic.progress.ProgressMonitor;

import java.io.File;
import java.nio.file.Path;
import java.util.Optional;

public interface FileDownloaderFactory {

    FileDownloader createFileDownloader(final DownloadableFileInfo pDownloadableFileInfo, final File pDestFile, final
    ProgressMonitor pProgressMonitor, Optional<Path> pOptionalPath);
}

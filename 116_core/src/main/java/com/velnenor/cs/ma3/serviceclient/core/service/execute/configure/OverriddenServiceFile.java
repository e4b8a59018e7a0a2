/*
 * Wraps a file on the local disk as a service file. The caller supplies its type, version and
 * properties. Name and size are taken from the file when the object is built. Reads open a new
 * buffered stream on every call, wrapped so that the bytes read are reported to the given progress
 * monitor. The same file can also be opened as a zip archive, with or without progress reporting.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.configure;

import com.velnenor.cs.generic.file.IncreaseProgressZipFile;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.stream.IncreaseProgressInputStream;
import com.velnenor.cs.ma.fc.domain.service.config.FileType;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.AbstractServiceFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipFile;

public class OverriddenServiceFile extends AbstractServiceFile {

    private final File aLocalFile;
    private final String aVersion;

    public OverriddenServiceFile(final File localFile, final FileType fileType, final String version,
            final Map<String, String> properties) {
        // Name and length are read once here, so later changes to the file on disk are not
        // reflected in the name and size held by the base class.
        super(fileType, localFile.getName(), localFile.length(), properties);
        aLocalFile = localFile;
        aVersion = version;
    }

    @Override
    public String toString() {
        return "Overridden service file [file=" + aLocalFile + ", type=" + getFileType() + "]";
    }

    @Override
    public InputStream getInputStream(final ProgressMonitor monitor) throws IOException {
        // A new stream is opened on each call, and the caller owns it and must close it.
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(aLocalFile));
        return new IncreaseProgressInputStream(bufferedInputStream, monitor);
    }

    public String getVersion() {
        return aVersion;
    }

    @Override
    public Optional<ZipFile> getZipFile() throws IOException {
        // The Optional is never empty here. A file that is not a readable zip archive makes the
        // ZipFile constructor throw an IOException instead.
        return Optional.of(new ZipFile(aLocalFile));
    }

    /**
     * Returns an ZipFile which contains the content from {@link #getInputStream}.
     */
    @Override
    public Optional<IncreaseProgressZipFile> getZipFile(ProgressMonitor monitor) throws IOException {
        return Optional.of(new IncreaseProgressZipFile(aLocalFile, monitor));
    }
}

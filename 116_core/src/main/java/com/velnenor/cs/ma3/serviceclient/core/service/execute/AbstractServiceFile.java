/*
 * Base for service files used by a service run. It keeps the file type, name, size and property
 * map given at construction. Subclasses decide how the content is opened, as a stream or as an
 * optional zip archive, each with a variant that reports progress through a monitor. Code that
 * holds only a ServiceFile converts it with the static helper before it can reach these accessors.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.generic.file.IncreaseProgressZipFile;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.domain.service.config.FileType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipFile;

public abstract class AbstractServiceFile implements TessFile {
    private final FileType aFileType;
    private final String aFileName;
    private final long aFileSize;
    private final Map<String, String> aProperties;

    protected AbstractServiceFile(FileType aFileType1,
                                  String aFileName1,
                                  long aFileSize1,
                                  Map<String, String> aProperties1) {
        aFileType = aFileType1;
        aFileName = aFileName1;
        aFileSize = aFileSize1;
        // The map is stored as passed, without a copy, so later changes by the caller show through
        // getProperties and getProperty.
        aProperties = aProperties1;
    }

    /**
     * This is only a downcast: a ServiceFile that is already an AbstractServiceFile comes back as
     * the same object, while null or any other implementation raises IllegalArgumentException
     * naming the cause.
     */
    public static AbstractServiceFile
    toAbstractTessFile(ServiceFile aServiceFile) throws IllegalArgumentException {
        if (aServiceFile instanceof AbstractServiceFile) {
            return (AbstractServiceFile) aServiceFile;
        } else if (aServiceFile == null) {
            throw new IllegalArgumentException("Null cannot be used as TessFile.");
        } else {
            throw new IllegalArgumentException("Attempted to get an AbsteractTessFile from "
                    + "an unsupported TessFile implementation: " + aServiceFile.getClass());
        }
    }

    public abstract InputStream getInputStream(ProgressMonitor aMonitor) throws IOException;


    public abstract Optional<ZipFile> getZipFile() throws IOException;

    public abstract Optional<IncreaseProgressZipFile>
    getZipFile(ProgressMonitor aMonitor) throws IOException;

    @Override
    public String getFileName() {
        return aFileName;
    }

    public long getFileSize() {
        return aFileSize;
    }

    public FileType getFileType() {
        return aFileType;
    }

    public Map<String, String> getProperties() {
        return aProperties;
    }

    public String getProperty(String aKey) {
        return aProperties.get(aKey);
    }
}

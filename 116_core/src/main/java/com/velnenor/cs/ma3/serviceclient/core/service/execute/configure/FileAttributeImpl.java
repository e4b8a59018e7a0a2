/*
 * Presents a service file to the configuration as a named file attribute. The type and file
 * properties always come from the wrapped service file. The file name comes from the optional
 * external file when one was given, and otherwise from the service file. The string form is that
 * same name.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.configure;

import com.velnenor.cs.ma.fc.domain.service.config.FileAttribute;
import com.velnenor.cs.ma.fc.domain.service.config.FileType;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.AbstractServiceFile;

import java.io.File;
import java.util.Map;

/**
 * Represents a file attribute.
 */
public class FileAttributeImpl implements FileAttribute {

    private final String aAttributeName;
    private final AbstractServiceFile aInternalFile;
    private final File aExternalFile;

    /**
     * If aExternalFile is not null, its path is used as the file name; type and properties always come from
     * aInternalFile.
     */
    public FileAttributeImpl(final String aAttributeName, final AbstractServiceFile aInternalFile,
            final File aExternalFile) {
        this.aAttributeName = aAttributeName;
        this.aInternalFile = aInternalFile;
        this.aExternalFile = aExternalFile;
    }

    @Override
    public String getAttributeName() {
        return aAttributeName;
    }

    @Override
    public FileType getType() {
        return aInternalFile.getFileType();
    }

    @Override
    public String getFileName() {
        // A non-null external file replaces only the name. For example, an external path
        // "/tmp/a.bin" is returned even though the internal file keeps its own name.
        if (aExternalFile != null) {
            return aExternalFile.toString();
        } else {
            return aInternalFile.getFileName();
        }
    }

    @Override
    public Map<String, String> getFileProperties() {
        // Properties are always read from the internal file, even when an external file supplies
        // the name.
        return aInternalFile.getProperties();
    }

    @Override
    public String toString() {
        return getFileName();
    }
}

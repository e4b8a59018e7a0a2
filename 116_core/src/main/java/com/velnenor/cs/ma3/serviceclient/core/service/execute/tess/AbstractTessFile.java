/*
 * Holds the fixed metadata of a TESS file (legacy type, name, size and a property map) and leaves
 * opening the content to subclasses through a stream method that takes a progress monitor. The
 * static converter lets code holding only the TessFile interface reach this metadata, and it
 * accepts only instances of this class or its subclasses.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.fc.domain.service.config.LegacyFileType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Abstract implementation of {@link TessFile}.
 */
public abstract class AbstractTessFile implements TessFile {

    private final LegacyFileType aLegacyFileType;
    private final long aFileSize;
    private final String aFileName;
    private final Map<String, String> aProperties;

    /**
     * Constructs a new {@link AbstractTessFile}.
     *
     * @param legacyFileType
     *            the {@link LegacyFileType}.
     * @param filename
     *            the file name.
     * @param fileSize
     *            the file size.
     * @param properties
     *            the file properties.
     */
    protected AbstractTessFile(LegacyFileType legacyFileType, String filename, long fileSize,
            Map<String, String> properties) {
        aLegacyFileType = legacyFileType;
        aFileName = filename;
        aFileSize = fileSize;
        // The map is kept by reference, so later changes by the caller show through getProperties
        // and getProperty.
        aProperties = properties;
    }

    /**
     * Returns the same object cast, not a copy. Null fails the instanceof test and is rejected by
     * the next check, and any other TessFile type is rejected with its class named in the message.
     */
    public static AbstractTessFile toAbstractTessFile(TessFile tessFile) throws IllegalArgumentException {
        if (tessFile instanceof AbstractTessFile) {
            return (AbstractTessFile) tessFile;
        }

        if (tessFile == null) {
            throw new IllegalArgumentException("Null cannot be used as TessFile.");
        }

        throw new IllegalArgumentException(
                "Attempted to get an AbsteractTessFile from an unsupported TessFile implementation: "
                        + tessFile.getClass());
    }

    public abstract InputStream getInputStream(ProgressMonitor progressMonitor) throws IOException;

    /**
     * Gets the {@link LegacyFileType}.
     *
     * @return the legacy file type.
     */
    public LegacyFileType getLegacyFileType() {
        return aLegacyFileType;
    }

    public String getFileName() {
        return aFileName;
    }

    @Override
    public long getFileSize() {
        return aFileSize;
    }

    public Map<String, String> getProperties() {
        return aProperties;
    }

    /**
     * Returns null when the key is absent from the stored map.
     */
    public String getProperty(String key) {
        return aProperties.get(key);
    }
}

/*
 * Serves an override file from the local file system as a TESS file. Its name and length come from
 * the file, while its legacy type, version and properties are supplied by the caller.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.configure;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.stream.IncreaseProgressInputStream;
import com.velnenor.cs.ma.fc.domain.service.config.LegacyFileType;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.AbstractTessFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Represents a TESS file that is made available from a local file.
 */
public class ExternalTessFile extends AbstractTessFile {

    private final File aLocalFile;
    private final String aVersion;

    public ExternalTessFile(File filePath, LegacyFileType type, String version, Map<String, String> properties) {
        // Name and length are read once, here; a missing file gives length 0.
        super(type, filePath.getName(), filePath.length(), properties);
        this.aLocalFile = filePath;
        this.aVersion = version;
    }

    @Override
    public String toString() {
        return "ExternalTessFile [file=" + aLocalFile + ", type=" + getLegacyFileType() + "]";
    }

    @Override
    public InputStream getInputStream(ProgressMonitor monitor) throws IOException {
        FileInputStream fis = new FileInputStream(aLocalFile);
        BufferedInputStream bis = new BufferedInputStream(fis);

        return new IncreaseProgressInputStream(bis, monitor);
    }

    public String getVersion() {
        return aVersion;
    }
}

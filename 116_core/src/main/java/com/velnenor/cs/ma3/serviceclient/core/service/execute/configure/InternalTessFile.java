/*
 * Serves a service file described by a ServiceFileInfo as a TESS file with no legacy type and
 * empty properties. Name, size, version and the local file all come from the file info.
 * getInputStream computes the local file's verification code and compares it only when an expected
 * code is held. It returns the content decompressed but not decrypted, and opens a new stream on
 * each call.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.configure;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.stream.IncreaseProgressInputStream;
import com.velnenor.cs.ma.fc.domain.blob.ContentVerificationCodeCalculator;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.fc.domain.service.config.LegacyFileType;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.AbstractTessFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

/** Represents an internal TESS file backed by a service file */
public class InternalTessFile extends AbstractTessFile {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * -1 means no expected code is held, so getInputStream skips the comparison.
     */
    private final long aFileContentVerificationCode;
    private final ServiceFileInfo aFileInfo;

    public InternalTessFile(ServiceFileInfo fileInfo) {
        // A null legacy type and empty properties are passed, and the size is the size reported
        // by the file info.
        super(null, fileInfo.getName(), fileInfo.getSize(), new HashMap<String, String>());
        this.aFileInfo = fileInfo;
        this.aFileContentVerificationCode = -1;
    }

    @Override
    public LegacyFileType getLegacyFileType() {
        return null;
    }

    public String getVersion() {
        return aFileInfo.getVersion();
    }

    @Override
    public String toString() {
        return "Eve File type: " + String.valueOf(getLegacyFileType()) + " (id=" + aFileInfo.getFileContentId() + ", Version="
                + aFileInfo.getVersion() + ")";
    }

    @Override
    public InputStream getInputStream(ProgressMonitor monitor) throws IOException {
        File localFile = aFileInfo.getLocalFile();
        ContentVerificationCodeCalculator vCalculator = new ContentVerificationCodeCalculator(localFile);
        // The code is computed by reading the whole file, even when no expected code is held.
        long verificationCode = vCalculator.createContentVerificationCode();

        if (this.aFileContentVerificationCode != -1) {
            if (verificationCode != this.aFileContentVerificationCode) {
                String msg = "The file <" + getFileName() + "> has corrupt content";
                aLogger.error(CoreErrorCodes.EC_A3_05A, msg);
                throw new IOException(msg);
            }
        }

        // Only GZIP decompression is applied, unlike blob-repository files, which are also
        // decrypted; the caller must close the returned stream.
        InputStream fis = new BufferedInputStream(new FileInputStream(localFile));
        InputStream gis = new GZIPInputStream(fis);
        return new IncreaseProgressInputStream(gis, monitor);
    }
}

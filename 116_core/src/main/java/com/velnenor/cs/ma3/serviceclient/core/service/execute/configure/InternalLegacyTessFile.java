/*
 * Serves a file from the local blob repository as a TESS file, using metadata and the verification
 * code that ConfigurationHandler read from the local DB. On each stream request it recomputes the
 * stored file's verification code. On a mismatch it refuses to stream and records the failure in
 * the session statistics. Otherwise it returns the blob decrypted and then decompressed.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.configure;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.encoding.RC4DecryptingInputStream;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.stream.IncreaseProgressInputStream;
import com.velnenor.cs.ma.fc.domain.blob.ContentVerificationCodeCalculator;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.blob.LocalBlobRepository;
import com.velnenor.cs.ma.fc.domain.service.config.LegacyFileType;
import com.velnenor.cs.ma.fc.localdb.LocalDbRepoAccess;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionStats;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.AbstractTessFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/** Represents a TESS file that is made available from the local blob repository. */
class InternalLegacyTessFile extends AbstractTessFile {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final String aVersionName;
    private final String aBlobID;
    private final long aFileContentVerificationCode;
    private final FileContentId aFileContentId;

    private final DeviceUnitSessionStats aStatistics;

    InternalLegacyTessFile(long fileLength, String fileName, String versionName, LegacyFileType type, String aBlobID,
            Map<String, String> properties, FileContentId fileContentId, long fileContentVerificationCode,
            DeviceUnitSessionStats statistics) {
        super(type, fileName, fileLength, properties);
        this.aVersionName = versionName;
        this.aBlobID = aBlobID;
        this.aFileContentId = fileContentId;
        this.aFileContentVerificationCode = fileContentVerificationCode;
        this.aStatistics = statistics;
    }

    public String getVersion() {
        return aVersionName;
    }

    @Override
    public String toString() {
        return getFileName() + "(" + aVersionName + ")";
    }

    @Override
    public InputStream getInputStream(ProgressMonitor monitor) throws IOException {
        LocalBlobRepository localBlob = LocalDbRepoAccess.getBlobRepo();
        File internalFile = localBlob.getFile(aFileContentId);

        ContentVerificationCodeCalculator vCalculator = new ContentVerificationCodeCalculator(internalFile);
        long verificationCode = vCalculator.createContentVerificationCode();

        if (verificationCode != aFileContentVerificationCode) {
            String msg = "Tess file <" + getFileName() + "> has corrupt content";
            aLogger.error(CoreErrorCodes.EC_A3_05A, msg);
            // Records result -2 for the device session before the exception propagates.
            aStatistics.setResult(-2);
            throw new IOException(msg);
        }

        BufferedInputStream bis = localBlob.getBlobAsStream(aBlobID);
        // Decryption wraps the raw blob and decompression wraps the decrypted stream, so stored
        // blobs must have been compressed first and encrypted second.
        InputStream decryptingStream = new RC4DecryptingInputStream(bis);

        // The GZIP constructor reads the header at once, so content that does not decrypt into
        // valid GZIP data throws IOException here.
        GZIPInputStream gis = new GZIPInputStream(decryptingStream);
        return new IncreaseProgressInputStream(gis, monitor);
    }
}

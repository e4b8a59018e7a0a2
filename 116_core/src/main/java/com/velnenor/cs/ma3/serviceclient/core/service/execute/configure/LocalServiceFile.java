package com.velnenor.cs.ma3.serviceclient.core.service.execute.configure;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.generic.file.IncreaseProgressZipFile;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.stream.IncreaseProgressInputStream;
import com.velnenor.cs.ma.fc.domain.blob.ContentVerificationCodeCalculator;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.fc.domain.service.config.FileType;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.AbstractServiceFile;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.FileTypeTranslator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipFile;

/**
 * Represents a file stored locally.
 */
public class LocalServiceFile extends AbstractServiceFile {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final long aFileContentVerificationCode;
    private final ServiceFileInfo aFileInfo;

    public LocalServiceFile(final ServiceFileInfo aFileInfo) {
        super(null, aFileInfo.getName(), aFileInfo.getUncompressedSize(), new HashMap<String, String>());
        this.aFileInfo = aFileInfo;
        // -1 marks "no expected code known", which turns the corruption check in getInputStream
        // off for every instance built here.
        aFileContentVerificationCode = -1;
    }

    @Override
    public FileType getFileType() {
        return FileTypeTranslator.toFileTypeFromEss(AndroidFileKey.valueOf(aFileInfo.getFileKeyString()));
    }

    public String getVersion() {
        return aFileInfo.getVersion();
    }

    @Override
    public String toString() {
        return "Local service file: " + aFileInfo.getFileKeyString() + " (id=" + aFileInfo.getFileContentId()
                + ", Version=" + aFileInfo.getVersion() + ")";
    }

    /**
     * Returns the inputStream of this file; if the file is uncompressed we don't need to add GZIPInputStream.
     * The content verification code will be evaluated.
     * 
     * @throws IOException if the content verification code is not correct.
     */
    @Override
    public InputStream getInputStream(final ProgressMonitor monitor) throws IOException {
        final File localFile = aFileInfo.getLocalFile();
        // Only chooses the log wording; the compression branch itself is taken below.
        String isCompressed = (aFileInfo.isUncompressed()) ? " (uncompressed)" : " compressed";
        aLogger.info("Getting local file: " + localFile.getName() + isCompressed);

        // The whole local file is read once to compute the code before any stream is opened, so
        // large files are read twice.
        final long contentVerificationCode = new ContentVerificationCodeCalculator(localFile)
                .createContentVerificationCode();

        /*-
         * The content is considered corrupt only when an expected CVC is known (not -1)
         * and it differs from the calculated one.
         */
        if (aFileContentVerificationCode != -1L && contentVerificationCode != aFileContentVerificationCode) {
            String msg = new StringBuilder("The file <").append(getFileName()).append("> has corrupt content")
                    .toString();

            aLogger.error(CoreErrorCodes.EC_A3_05A, msg);
            throw new IOException(msg);
        }

        BufferedInputStream stream = new BufferedInputStream(new FileInputStream(localFile));
        // Uncompressed content is returned as is; anything else is treated as gzip, and a non-gzip
        // file fails here with an IOException.
        final FilterInputStream inputStream = (aFileInfo.isUncompressed()) ? stream : new GZIPInputStream(stream);
        return new IncreaseProgressInputStream(inputStream, monitor);
    }

    /**
     * Only uncompressed files can be opened as a zip archive; gzip-compressed content yields an
     * empty Optional rather than an error.
     */
    @Override
    public Optional<ZipFile> getZipFile() throws IOException {
        if (aFileInfo.isUncompressed()) {
            return Optional.of(new ZipFile(aFileInfo.getLocalFile()));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Returns the {@link IncreaseProgressZipFile} if the file is uncompressed, otherwise an empty Optional.
     */
    @Override
    public Optional<IncreaseProgressZipFile> getZipFile(ProgressMonitor monitor) throws IOException {
        if (aFileInfo.isUncompressed()) {
            return Optional.of(new IncreaseProgressZipFile(aFileInfo.getLocalFile(), monitor));
        } else {
            return Optional.empty();
        }
    }

}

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
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Optional;
import java.util.zip.ZipFile;

/**
 * Represents a file stored locally.
 */
public class LocalServiceFile extends AbstractServiceFile {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final long aFileContentVerificationCode;
    private final ServiceFileInfo aFileInfo;

    public LocalServiceFile(final ServiceFileInfo aFileInfo) {
        super(null, aFileInfo.getName(), aFileInfo.getSize(), new HashMap<String, String>());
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
     * Returns the inputStream of this file, which is stored as downloaded (uncompressed).
     * The content verification code will be evaluated.
     * 
     * @throws IOException if the content verification code is not correct.
     */
    @Override
    public InputStream getInputStream(final ProgressMonitor monitor) throws IOException {
        final File localFile = aFileInfo.getLocalFile();
        aLogger.info("Getting local file: " + localFile.getName() + " (uncompressed)");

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
        // The uncompressed content is returned as is.
        return new IncreaseProgressInputStream(stream, monitor);
    }

    /**
     * The file is stored uncompressed, so it can be opened as a zip archive.
     */
    @Override
    public Optional<ZipFile> getZipFile() throws IOException {
        return Optional.of(new ZipFile(aFileInfo.getLocalFile()));
    }

    /**
     * Returns the {@link IncreaseProgressZipFile} of the uncompressed file.
     */
    @Override
    public Optional<IncreaseProgressZipFile> getZipFile(ProgressMonitor monitor) throws IOException {
        return Optional.of(new IncreaseProgressZipFile(aFileInfo.getLocalFile(), monitor));
    }

}

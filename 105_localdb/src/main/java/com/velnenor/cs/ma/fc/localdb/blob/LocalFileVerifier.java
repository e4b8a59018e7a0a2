package com.velnenor.cs.ma.fc.localdb.blob;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.domain.blob.ContentVerificationCodeCalculator;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.localdb.internal.LocalDBErrorCodes;

import java.io.File;
import java.io.IOException;

/**
 * Verifies the contents of a local file.
 */
public class LocalFileVerifier {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The underlying repo to check, get files from etc */
    private final com.velnenor.cs.ma.fc.domain.blob.LocalBlobRepository aBlobRepo;

    /**
     * LocalFileVerifier constructor
     *
     * @param aBlobRepo  the blob repo to check with
     */
    public LocalFileVerifier(com.velnenor.cs.ma.fc.domain.blob.LocalBlobRepository aBlobRepo) {
        this.aBlobRepo = aBlobRepo;
    }

    /**
     * Verifies the contents of a file.
     * Note: Also deletes the file, if it is found to be corrupt.
     */
    public boolean checkVerificationCodeOk(FileContentId aFileContentId, long aVerificationCode) {
        boolean verificationOk;
        // A null file means the blob is not on disk, so this returns false without deleting
        // anything.
        File file = aBlobRepo.getFile(aFileContentId);
        if (file == null) {
            return false;
        }

        ContentVerificationCodeCalculator verificationCalculator = new ContentVerificationCodeCalculator(file);
        try {
            long calculatedCode = verificationCalculator.createContentVerificationCode();
            verificationOk = (aVerificationCode == calculatedCode);
            if (!verificationOk) {
                aLogger.error(LocalDBErrorCodes.EC_B4_007, "Incorrect content verification code for the file: "
                        + aFileContentId + ", local directory: " + file.getParent());
            }
        } catch (IOException e) {
            // A read failure counts the same as a code mismatch, so the file is also deleted
            // below.
            verificationOk = false;
            aLogger.error(LocalDBErrorCodes.EC_B4_008,
                    "Failed to read file when calculating content verfication code: " + e.getMessage(), e);
        }

        // If file is corrupt, delete it
        if (!verificationOk) {
            aLogger.info("Deleting corrupt file blob: " + aFileContentId);
            // This runs for both a code mismatch and a read failure.
            aBlobRepo.deleteLocalFile(aFileContentId);
        }

        return verificationOk;
    }
}

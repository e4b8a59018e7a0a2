/*
 * Decides where an interrupted download can resume by re-checking the bytes already on disk
 * against the Adler-32 checksum stored for each part. findStartPosition reads the destination file
 * from its start, part by part in list order, verifying each complete part and resetting the
 * checksum between parts. The bytes of a trailing incomplete part go into the checksum without a
 * check. The returned StartPosition carries that same Checksum object, so later bytes of the part
 * can be added to it. An empty file, a mismatch or a read error gives a fresh position at part 0
 * with a new Adler32.
 */
package com.velnenor.cs.ma.fc.domain.filedownload.http.checksum;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.checksum.ChecksumHelperImpl;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.FilePartInfo;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.fc.domain.filedownload.http.StartPosition;
import com.velnenor.cs.ma.fc.domain.internal.FCDomainErrorCodes;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

/**
 * Verifies a previous download using the checksum method.
 */
class ChecksumStartPositionFinder {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final DownloadableFileInfo aDownloadInfo;
    private final File aDestFile;
    /**
     * Running checksum for the scan. It holds only the current part's bytes because it is reset
     * after each verified part. It is handed out in the returned StartPosition.
     */
    private final Checksum aChecksum;

    ChecksumStartPositionFinder(DownloadableFileInfo downloadInfo, File destFile) {
        aDownloadInfo = downloadInfo;
        aDestFile = destFile;
        aChecksum = new Adler32();
    }

    /**
     * @return a new and fresh checksum restart position
     */
    StartPosition<Checksum> createRestartPosition() {
        // Uses a new Adler32 rather than aChecksum, so a restart begins with an empty checksum
        // whatever bytes the field has already absorbed.
        return new StartPosition<Checksum>(0, 0, 0, new Adler32());
    }

    StartPosition<Checksum> findStartPosition() {

        InputStream bin = null;
        List<FilePartInfo> partList = aDownloadInfo.getFilePartList();
        int partNbr = 0;
        long precedingPartsLength = 0;
        long offset = 0;

        ChecksumHelperImpl checksumHelper = new ChecksumHelperImpl();

        // The file's current length decides how far verification reads. File.length also reports 0
        // for a missing file, so that case restarts too.
        long length = aDestFile.length();
        if(length == 0) {
        	return createRestartPosition();
        }

        try {
        	bin = createInputStream();
            // Used for updating checksum
            for (FilePartInfo filePartInfo : partList) {

                long partLength = filePartInfo.getPartLength();
                // Example: parts of 100 and 100 bytes and a file of 150 bytes. The first part
                // fails this test (150 < 100 is false) and is verified. The second passes (150 <
                // 200), giving part 1, offset 50 and preceding length 100.
                if (length < precedingPartsLength + partLength) {
                    // This is the space we are presently on
                    offset = length - precedingPartsLength;
                    // Feeds the trailing bytes (50 in the example) so the returned checksum
                    // already covers the downloaded prefix of the incomplete part.
                    checksumHelper.updateChecksumFromInputStream(aChecksum,
                            bin, offset);
                    break;
                }
				// Reads exactly one part's length, so each check covers that part only and the
				// stream is left at the next part's start.
				checksumHelper.updateChecksumFromInputStream(aChecksum, bin,
						partLength);
                long checksumValue = aChecksum.getValue();
                long expectedChecksumValue = filePartInfo.getChecksumValue();
                if(checksumValue != expectedChecksumValue) {

                    aLogger.error(
                            FCDomainErrorCodes.EC_B9_009,
                            new StringBuilder("Invalid checksum of the local file ")
                                     .append(aDestFile.getPath())
                                     .append(" expected ")
                                     .append(expectedChecksumValue)
                                     .append(" but got ")
                                     .append(checksumValue)
                                     .append(". Download will be restarted.")
                                     .toString());
                    return createRestartPosition();
                }

                precedingPartsLength += partLength;
                ++partNbr;

                // Reset only after a successful match, so the next part's checksum starts empty.
                aChecksum.reset();
            }

            // If the file ends exactly on a part boundary (200 bytes in the example), the loop
            // completes with part 2, offset 0 and preceding length 200, and the checksum has just
            // been reset.
            StartPosition<Checksum> startPosition = new StartPosition<Checksum>(partNbr, offset, precedingPartsLength, aChecksum);
            aLogger.debug(new StringBuilder()
                    .append("Found resume position for download. ")
                    .append(startPosition.toString())
                    .toString());
            return startPosition;
        } catch(IOException e) {
            aLogger.error(
                    FCDomainErrorCodes.EC_B9_00A,
                    new StringBuilder()
                            .append("Failed to read contents of local file: ")
                            .append(aDestFile.getPath())
                            .append(". Download will be restarted.")
                            .toString()
                            ,
                    e);
            return createRestartPosition();
        } finally {
            // Runs on every return path, including the restart returns inside the loop; bin is
            // still null if opening the file failed.
            StreamUtils.closeQuietly(new Closeable[] {bin});
        }

    }

    InputStream createInputStream() throws IOException {
        return new FileInputStream(aDestFile);
    }

}

/*
 * Finds the resume point of an interrupted download by re-reading the local file through an MD5
 * digest stream. Each complete part's digest is compared with the MD5 value stored for that part,
 * taking parts in list order. The file's length decides which part is incomplete and at what
 * offset; that part's bytes are read into the digest without a check. The returned StartPosition
 * holds that digest so it can be continued. An empty file, a mismatch, a part with no stored MD5,
 * or a read error gives a restart at part 0 with a fresh digest.
 */
package com.velnenor.cs.ma.fc.domain.filedownload.http.md5;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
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
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * Verifies a previous download using the MD5 method.
 */
class MD5StartPositionFinder {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final DownloadableFileInfo aDownloadInfo;
    private final File aDestFile;

    MD5StartPositionFinder(DownloadableFileInfo downloadInfo, File destFile) {
        aDownloadInfo = downloadInfo;
        aDestFile = destFile;
    }

    /**
     * Each call returns a separate MessageDigest, since a digest keeps state between updates and
     * must not be shared between scans.
     */
    static MessageDigest createNewMD5() {
    	try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Impossible according to the docs
			throw new RuntimeException("MD5 checksum is not supported by the JVM");
		}
    }

    StartPosition<MessageDigest> createRestartPosition() {
        return new StartPosition<MessageDigest>(0, 0, 0, createNewMD5());
    }

    StartPosition<MessageDigest> findStartPosition() {

        DigestInputStream bin = null;
        List<FilePartInfo> partList = aDownloadInfo.getFilePartList();
        int partNbr = 0;
        long precedingPartsLength = 0;
        long offset = 0;

        long length = aDestFile.length();
        if(length == 0) {
        	return createRestartPosition();
        }

        // One digest serves the whole scan. It is both the verifier of each part and, at the end,
        // the object stored in the returned position.
        final MessageDigest md5 = createNewMD5();

        try {
        	// DigestInputStream passes every byte it reads into md5, so readToVoid both skips and
        	// hashes.
        	bin = new DigestInputStream(createInputStream(), md5);
            // Reading through the digest stream updates the MD5
            for (FilePartInfo filePartInfo : partList) {

                final long partLength = filePartInfo.getPartLength();
                // With parts of 100 and 100 bytes and a 150-byte file, part 0 is read and
                // verified. The scan then stops in part 1 at offset 50, with preceding length 100.
                if (length < precedingPartsLength + partLength) {
                    // This is the space we are presently on
                    offset = length - precedingPartsLength;
                    StreamUtils.readToVoid(bin, offset);
                    break;
                }

                StreamUtils.readToVoid(bin, partLength);

                // digest() returns this part's hash and resets md5, so the next part's digest
                // starts empty without an explicit reset.
                final byte[] foundMd5 = md5.digest();
                // A part with no MD5 value compares the digest array to null. Arrays.equals
                // reports that as unequal, so such a part forces a restart.
                if(!Arrays.equals(foundMd5, filePartInfo.getMD5Value().orElse(null))) {

                    aLogger.error(
                            FCDomainErrorCodes.EC_B9_009,
                            new StringBuilder("Invalid MD5 of the local file ")
                                     .append(aDestFile.getPath())
                                     .append(". Download will be restarted.")
                                     .toString()
                                     );
                    return createRestartPosition();
                }

                precedingPartsLength += partLength;
                ++partNbr;
            }

            StartPosition<MessageDigest> startPosition =
            		new StartPosition<MessageDigest>(partNbr, offset, precedingPartsLength, md5);
            aLogger.debug(new StringBuilder()
                    .append("Found resume position for download. ")
                    .append(startPosition.toString())
                    .toString());
            return startPosition;
        } catch(IOException e) {
            aLogger.error(
                    FCDomainErrorCodes.EC_B9_00C,
                    new StringBuilder()
                            .append("Failed to read contents of local file: ")
                            .append(aDestFile.getPath())
                            .append(". Download will be restarted.")
                            .toString()
                            ,
                    e);
            return createRestartPosition();
        } finally {
            // Closing the digest stream also closes the file stream it wraps. It runs on every
            // return path; bin is null if opening failed.
            StreamUtils.closeQuietly(new Closeable[] {bin});
        }

    }

    /**
     * Opens the destination file at its start; findStartPosition wraps it and reads it once, in
     * part order.
     */
    InputStream createInputStream() throws IOException {
        return new FileInputStream(aDestFile);
    }

}

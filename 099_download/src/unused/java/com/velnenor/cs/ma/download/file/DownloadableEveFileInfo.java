package com.velnenor.cs.ma.download.file;

import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.FilePartInfo;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;

import java.util.List;
import java.util.Optional;

/**
 * An implementation of the DownloadableFileInfo-class containing information
 * about the eve file.
 *
 */
public class DownloadableEveFileInfo extends DownloadableFileInfo {

    /**
     * The typed id; the parent class only gets its string form as the download id.
     */
    private final FileContentId aContentId;

    private final String aFileKeyString;

    private final long aUncompressedSize;

    private final byte[] aUncompressedMD5;

    private final String aVersion;

    private final String aFileName;

    private final String aFileId;

    /**
     * Constructor.
     * @param id Mandatory (if null will the function throw an exception).
     * The id of this download blob.
     * @param blobParts The parts to download to build this blob
     * @param fileId The file identification of the downloaded blob.
     * @param fileKey The key for this file.
     * @param fileName The file name of this blob.
     * @param version The version of the original file.
     * @param uncompressedSize The size of the uncompressed file.
     * @param compressedMD5 The MD5 hash of the compressed file.
     * @param uncompressedMD5 Optional, set null to omit MD5.
     * The MD5 hash values over the uncompressed file.
     * @param alreadyEncrypted true if the file already is encrypted, false
     * if not.
     */
    public DownloadableEveFileInfo(FileContentId id, List<FilePartInfo> blobParts,
        String fileId, String fileKey, String fileName, String version,
        long uncompressedSize, byte[] compressedMD5, byte[] uncompressedMD5,
        boolean alreadyEncrypted) {

        // The id must not be null, because toString is called on it before any field is set.
        super(id.toString(), compressedMD5, blobParts, alreadyEncrypted);
        aContentId = id;
        aFileKeyString = fileKey;
        aUncompressedSize = uncompressedSize;
        // Kept as given, possibly null; getUncompressedMD5 wraps it in an Optional.
        aUncompressedMD5 = uncompressedMD5;
        aVersion = version;
        aFileName = fileName;
        aFileId = fileId;
    }

    /**
     * Gets the content id.
     * @return the id
     */
    public FileContentId getContentId() {
        return aContentId;
    }

    /**
     * Gets the file key.
     * @return the key
     */
    public String getFileKeyString() {
        return aFileKeyString;
    }

    /**
     * Gets the file name of the encrypted file stored on disk.
     * @return the file name
     */
    public String getFileName() {
        return aFileName;
    }

    /**
     * Gets the version.
     * @return the version string
     */
    public String getVersion() {
        return aVersion;
    }

    /**
     * Gets the uncompressed file size.
     * @return the uncompressed size
     */
    public long getUncompressedSize() {
        return aUncompressedSize;
    }

    /**
     * Gets the uncompressed MD5.
     * @return the uncompressed MD5
     */
    public Optional<byte[]> getUncompressedMD5() {
        // Empty when the MD5 was left out at construction.
        return Optional.ofNullable(aUncompressedMD5);
    }

    public String getFileId() {
        return aFileId;
    }
}

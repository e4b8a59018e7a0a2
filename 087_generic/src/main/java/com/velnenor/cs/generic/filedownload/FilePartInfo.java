package com.velnenor.cs.generic.filedownload;

import java.net.URL;
import java.util.Optional;

/**
 * Information about one downloadable file part.
 */
public class FilePartInfo {

    private final URL aFileContentUrl;
    private final long aPartLength;
    private final long aAdlerChecksum;
    private final byte[] aMD5Checksum;
    private final DownloadableFileInfo.ChecksumType aChecksumType;

    /**
     * Constructor without Adler checksum.
     *
     * @param pFileContentUrl URL of the file content
     * @param pPartLength Length of the file part
     */
    public FilePartInfo(URL pFileContentUrl, long pPartLength) {
        aFileContentUrl = pFileContentUrl;
        aPartLength = pPartLength;
        // -1 marks the Adler checksum as absent; toString relies on this value.
        aAdlerChecksum = -1;
        aMD5Checksum = null;
        aChecksumType = DownloadableFileInfo.ChecksumType.CHECKSUM_TYPE_NONE;
    }

    /**
     * @param pFileContentUrl URL of the file content
     * @param pPartLength Length of the file part
     * @param pAdlerChecksum Adler checksum of the file part
     */
    public FilePartInfo(URL pFileContentUrl, long pPartLength, long pAdlerChecksum) {
        aFileContentUrl = pFileContentUrl;
        aPartLength = pPartLength;
        // A checksum value of -1 passed here is shown by toString as having no checksum, though
        // the type stays ADLER32.
        aAdlerChecksum = pAdlerChecksum;
        aMD5Checksum = null;
        aChecksumType = DownloadableFileInfo.ChecksumType.CHECKSUM_TYPE_ADLER32;
    }

    /**
     * @param pFileContentUrl URL of the file content
     * @param pPartLength Length of the file part
     * @param pMD5Checksum MD5 checksum of the file part
     */
    public FilePartInfo(URL pFileContentUrl, long pPartLength, byte[] pMD5Checksum) {
        aFileContentUrl = pFileContentUrl;
        aPartLength = pPartLength;
        aAdlerChecksum = -1;
        // A null array still gives the MD5 type; toString then reports no checksum.
        aMD5Checksum = pMD5Checksum;
        aChecksumType = DownloadableFileInfo.ChecksumType.CHECKSUM_TYPE_MD5;
    }

    /**
     * Returns URL of the file content.
     *
     * @return URL of the file content
     */
    public URL getFileContentUrl() {
        return aFileContentUrl;
    }

    /**
     * Returns length of the file part.
     *
     * @return length of file part
     */
    public long getPartLength() {
        return aPartLength;
    }

    /**
     * Returns Adler checksum of the file part, -1 if not available.
     *
     * @return Adler checksum or -1 if not available
     */
    public long getChecksumValue() {
        return aAdlerChecksum;
    }

    public Optional<byte[]> getMD5Value() {
        return Optional.ofNullable(aMD5Checksum);
    }

    public DownloadableFileInfo.ChecksumType getChecksumType() {
        return aChecksumType;
    }

    @Override
    public String toString() {
        StringBuilder vStrbldr = new StringBuilder();
        vStrbldr.append("[");
        vStrbldr.append(aFileContentUrl);
        vStrbldr.append(", ");
        vStrbldr.append(aPartLength);

        // The Adler value takes precedence and is printed; MD5 bytes are never printed.
        if (aAdlerChecksum != -1) {
            vStrbldr.append(", <With checksum>");
            vStrbldr.append(aAdlerChecksum);
        } else if (aMD5Checksum != null) {
            vStrbldr.append(", <With MD5>");
        } else {
            vStrbldr.append(", <No checksum or MD5>");
        }
        vStrbldr.append("]");
        return vStrbldr.toString();
    }
}

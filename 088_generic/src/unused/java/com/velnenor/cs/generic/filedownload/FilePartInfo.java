package com.velnenor.cs.generic.filedownload;

import java.net.URL;
import java.util.Optional;

/**
 * One downloadable part: its URL, its length and at most one kind of checksum. The constructor
 * used fixes the checksum type.
 */
public class FilePartInfo {

    private final URL aFileContentUrl;

    private final long aPartLength;

    private final long aAdlerChecksum;

    private final byte[] aMD5Checksum;

    private final DownloadableFileInfo.ChecksumType aChecksumType;

    /**
     * Construct object representing one part of a downloadable file.
     *
     * NOTE: making use of this constructor will result in that part not being checksum validated.
     *
     * @param pFileUrl The URL to the file part
     * @param partLength The size of the file
     */
    public FilePartInfo(final URL pFileUrl, final long partLength) {
        this.aFileContentUrl = pFileUrl;
        this.aPartLength = partLength;
        // -1 marks a missing Adler value and is also what toString tests; a real Adler checksum of
        // -1 would be shown as having none.
        this.aAdlerChecksum = -1;
        this.aMD5Checksum = null;
        this.aChecksumType = DownloadableFileInfo.ChecksumType.CHECKSUM_TYPE_NONE;
    }

    /**
     * Construct object representing one part of a downloadable file, checksum check based on adler checksum.
     *
     * @param pFileUrl The URL to the file part
     * @param partLength The size of the file
     * @param pAdlerCheckSum The adler checksum of the file
     */
    public FilePartInfo(final URL pFileUrl, final long partLength, final long pAdlerCheckSum) {
        this.aFileContentUrl = pFileUrl;
        this.aPartLength = partLength;
        // Passing -1 here still sets the type to ADLER32, but toString then reports no checksum.
        this.aAdlerChecksum = pAdlerCheckSum;
        this.aMD5Checksum = null;
        this.aChecksumType = DownloadableFileInfo.ChecksumType.CHECKSUM_TYPE_ADLER32;
    }

    /**
     * Construct object representing one part of a downloadable file, checksum check based on MD5.
     *
     * @param pFileUrl The URL to the file part
     * @param partLength The size of the file
     * @param pMD5CheckSum The MD5 checksum of the file
     */
    public FilePartInfo(final URL pFileUrl, final long partLength, final byte[] pMD5CheckSum) {
        this.aFileContentUrl = pFileUrl;
        this.aPartLength = partLength;
        this.aAdlerChecksum = -1;
        // A null array still sets the type to MD5, while getMD5Value returns empty.
        this.aMD5Checksum = pMD5CheckSum;
        this.aChecksumType = DownloadableFileInfo.ChecksumType.CHECKSUM_TYPE_MD5;
    }

    public URL getFileContentUrl() {

        return aFileContentUrl;
    }

    public long getPartLength() {

        return aPartLength;
    }

    /**
     * Returns the Adler value only; -1 for parts without it.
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

        final StringBuilder str = new StringBuilder();
        str.append("[");
        str.append(aFileContentUrl);
        str.append(", ");
        str.append(aPartLength);
        // The Adler value is tested first, so the printed label follows the stored values, not the
        // checksum type.
        if (aAdlerChecksum != -1) {
            str.append(", <With checksum>");
            str.append(aAdlerChecksum);
        } else if (aMD5Checksum != null) {
            str.append(", <With MD5>");
        } else {
            str.append(", <No checksum or MD5>");
        }
        str.append("]");
        return str.toString();
    }
}

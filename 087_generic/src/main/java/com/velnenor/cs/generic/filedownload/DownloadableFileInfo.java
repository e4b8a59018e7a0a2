/*
 * Describes one downloadable file as an ordered list of parts plus a file-level checksum type, an
 * optional Adler value, an optional MD5 digest and an optional SHA-256 string. The total size is
 * not stored but summed from the part lengths on each call. Instances come either from the
 * builder, which refuses to mix MD5 and Adler between the file and its parts, or from the
 * protected constructor, which derives the type from whether an MD5 is given and does not check
 * the parts. The part list is kept as the same reference that was passed in and is handed out only
 * as an unmodifiable view.
 */
package com.velnenor.cs.generic.filedownload;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Information about a file to be downloaded.
 */
public class DownloadableFileInfo {
    private final String aFileId;
    private final List<FilePartInfo> aFilePartList;
    private final ChecksumType aChecksumType;
    private final long aAdlerChecksum;
    private final byte[] aMD5Checksum;
    private final String aSha256Signature;

    /**
     * SHA-256 has no entry here; it is kept apart as a signature string and does not affect the
     * checksum type.
     */
    public enum ChecksumType {
        CHECKSUM_TYPE_NONE, CHECKSUM_TYPE_ADLER32, CHECKSUM_TYPE_MD5
    };

    /**
     * Reachable only through DownloadableFileInfoBuilder.build(), after the mixing check has
     * passed.
     */
    private DownloadableFileInfo(DownloadableFileInfoBuilder pBuilder) {
        aFileId = pBuilder.aFileId;
        aFilePartList = pBuilder.aFilePartInfoList;
        aChecksumType = pBuilder.aChecksumType;
        aAdlerChecksum = pBuilder.aAdlerChecksum;
        aMD5Checksum = pBuilder.aMD5Checksum;
        aSha256Signature = pBuilder.aSha256Signature;
    }

    /**
     * Creates file info with an MD5 checksum, or with no checksum if none is given.
     */
    protected DownloadableFileInfo(String pContentId, byte[] pMD5Checksum, List<FilePartInfo> pFileParts) {
        aFileId = pContentId;
        aFilePartList = pFileParts;
        // A null digest gives CHECKSUM_TYPE_NONE. Any non-null array, even an empty one, gives
        // CHECKSUM_TYPE_MD5.
        aChecksumType = pMD5Checksum == null ? ChecksumType.CHECKSUM_TYPE_NONE : ChecksumType.CHECKSUM_TYPE_MD5;
        aMD5Checksum = pMD5Checksum;
        // -1 marks "no Adler value", the same value the builder and FilePartInfo use.
        aAdlerChecksum = -1;
        aSha256Signature = null;
    }

    @Override
    public String toString() {
        StringBuilder vStrBldr = new StringBuilder("DownloadableFileInfo: ");
        vStrBldr.append("id=");
        vStrBldr.append(aFileId);
        vStrBldr.append(", parts=");
        vStrBldr.append(aFilePartList.size());
        vStrBldr.append(", total size=");
        vStrBldr.append(getSize());
        return vStrBldr.toString();
    }

    /**
     * Returns an identification string of the file.
     *
     * @return file ID
     */
    public String getId() {
        return aFileId;
    }

    /**
     * Returns list of {@link FilePartInfo}.
     *
     * @return unmodifiable list of file parts
     */
    public List<FilePartInfo> getFilePartList() {
        // Callers can't change the list through this view, but changes made to the list passed in
        // at construction still show through it.
        return Collections.unmodifiableList(aFilePartList);
    }

    /**
     * Returns total size of the file.
     *
     * @return total file size
     */
    public long getSize() {
        // Parts of 100 and 250 bytes give 350, and an empty list gives 0. toString() also
        // recomputes it.
        return aFilePartList.stream().mapToLong(FilePartInfo::getPartLength).sum();
    }

    /**
     * -1 when no Adler value was set.
     */
    public long getAdlerChecksum() {
        return aAdlerChecksum;
    }

    public Optional<byte[]> getMD5Checksum() {
        return Optional.ofNullable(aMD5Checksum);
    }

    public ChecksumType getChecksumType() {
        return aChecksumType;
    }

    public Optional<String> getSha256Signature() {
        return Optional.ofNullable(aSha256Signature);
    }

    /**
     * DownloadableFileInfoBuilder
     */
    public static class DownloadableFileInfoBuilder {

        private final String aFileId;
        private final List<FilePartInfo> aFilePartInfoList;
        private final ChecksumType aChecksumType;
        /**
         * Stays -1 unless adler() gets a value other than -1.
         */
        private long aAdlerChecksum = -1;
        private byte[] aMD5Checksum;
        private String aSha256Signature;

        /**
         * Constructor of DownloadableFileInfoBuilder
         *
         * @param pFileId file id
         * @param pFilePartInfoList file part info list
         * @param pChecksumType checksum type
         */
        public DownloadableFileInfoBuilder(String pFileId, List<FilePartInfo> pFilePartInfoList,
                ChecksumType pChecksumType) {
            aFileId = pFileId;
            aFilePartInfoList = pFilePartInfoList;
            aChecksumType = pChecksumType;
        }

        /**
         * Set adler checksum
         *
         * @param pAdlerChecksum adler checksum
         */
        public DownloadableFileInfoBuilder adler(long pAdlerChecksum) {
            // Passing -1 is ignored and keeps any value set earlier, so the call can't clear a
            // checksum.
            if (pAdlerChecksum != -1) {
                aAdlerChecksum = pAdlerChecksum;
            }
            return this;
        }

        /**
         * Set MD5 checksum
         *
         * @param pMD5Checksum MD5 checksum
         */
        public DownloadableFileInfoBuilder md5(byte[] pMD5Checksum) {
            // A null or zero-length array is ignored, which leaves the digest absent rather than
            // empty.
            if (pMD5Checksum != null && pMD5Checksum.length > 0) {
                aMD5Checksum = pMD5Checksum;
            }
            return this;
        }

        /**
         * Set Sha256 Signature
         *
         * @param pSha256Signature Sha256 of file to download
         */
        public DownloadableFileInfoBuilder sha256Signature(String pSha256Signature) {
            // Null and empty strings are ignored, so getSha256Signature() then returns an empty
            // Optional.
            if (pSha256Signature != null && !pSha256Signature.isEmpty()) {
                aSha256Signature = pSha256Signature;
            }
            return this;
        }

        /**
         * Build DownloadableFileInfo
         */
        public DownloadableFileInfo build() {
            // Only mixing is rejected. A file of type NONE accepts parts of any type, and NONE
            // parts are accepted under either file type. For example, an MD5 file with one ADLER32
            // part throws. The check does not require the Adler or MD5 value itself to be set.
            if (aChecksumType == ChecksumType.CHECKSUM_TYPE_ADLER32) {
                if (aFilePartInfoList.stream()
                        .anyMatch(vFilePartInfo -> vFilePartInfo.getChecksumType() == ChecksumType.CHECKSUM_TYPE_MD5)) {
                    throw new IllegalStateException("Mixing MD5 checksums with Adler checksums is not allowed");
                }
            } else if (aChecksumType == ChecksumType.CHECKSUM_TYPE_MD5 && aFilePartInfoList.stream()
                    .anyMatch(vFilePartInfo -> vFilePartInfo.getChecksumType() == ChecksumType.CHECKSUM_TYPE_ADLER32)) {
                throw new IllegalStateException("Mixing MD5 checksums with Adler checksums is not allowed");
            }

            return new DownloadableFileInfo(this);
        }
    }
}

/*
 * Holds the description of a downloadable file: its id, its parts, a file-level checksum type with
 * optional Adler, MD5 and SHA-256 values, and an optional gzip flag. Instances come from
 * DownloadableFileInfoBuilder, whose build rejects parts whose checksum type conflicts with the
 * file's. The protected MD5 constructor skips that check. The compressed size is derived from the
 * parts, while the uncompressed size and the uncompressed MD5 are always reported as unknown.
 */
package com.velnenor.cs.generic.filedownload;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Describes a file, made up of parts, that can be downloaded by the fileDownloader.
 */
public class DownloadableFileInfo {

    private final String aFileId;

    private final List<FilePartInfo> aFilePartList;

    private final ChecksumType aChecksumType;

    /**
     * -1 marks an absent Adler checksum.
     */
    private final long aAdlerChecksum;

    /**
     * Null when no MD5 was given; getMD5Checksum then returns an empty Optional.
     */
    private final byte[] aMD5Checksum;

    /**
     * Optional SHA-256 signature of the file.
     */
    private final String aSha256Signature;

    /**
     * Whether this download is gzipped; empty when not stated.
     */
    private Optional<Boolean> aGzipped = Optional.empty();

    @Override
    public String toString() {
        // The uncompressed size always prints as -1, and the part count comes from the list size.
        StringBuilder str = new StringBuilder("DownloadableFileInfo: ");
        str.append("id=");
        str.append(aFileId);
        str.append(", parts=");
        str.append(aFilePartList.size());
        str.append(", total compressed size=");
        str.append(getCompressedSize());
        str.append(", uncompressed size=");
        str.append(getUncompressedSize());
        return str.toString();
    }

    /**
     * In build, NONE places no limit on part checksum types, while ADLER32 and MD5 each exclude
     * parts of the other type.
     */
    public enum ChecksumType {
        CHECKSUM_TYPE_NONE,
        CHECKSUM_TYPE_ADLER32,
        CHECKSUM_TYPE_MD5
    }

    /**
     * Builder for DownloadableFileInfo; checksums and signature are optional.
     *
     */
    public static class DownloadableFileInfoBuilder {

        private final String aFileId;

        private final List<FilePartInfo> aFilePartInfoList;

        private final ChecksumType aChecksumType;

        /**
         * -1 means not set.
         */
        private long aAdlerChecksum = -1;

        private byte[] aMD5Checksum;

        private String aSha256Signature;

        /**
         * Left empty unless setGzipped is called, so the built object returns an empty Optional
         * from getGzipped.
         */
        private Optional<Boolean> aGzipped = Optional.empty();

        /**
         * Stores the part list reference as given; nothing is validated until build.
         */
        public DownloadableFileInfoBuilder(final String pFileId,
                final List<FilePartInfo> pFilePartInfoList,
                final ChecksumType pChecksumType)
                        throws IllegalArgumentException {

            aFileId = pFileId;
            aFilePartInfoList = pFilePartInfoList;
            aChecksumType = pChecksumType;
        }

        /**
         * Passing -1 does nothing, so an earlier real checksum is kept; any other value replaces
         * it.
         */
        public DownloadableFileInfoBuilder adler(final long pAdler) {

            if (pAdler != -1) {
                aAdlerChecksum = pAdler;
            }
            return this;
        }

        /**
         * Null or zero-length arrays are ignored; otherwise the array reference itself is kept.
         */
        public DownloadableFileInfoBuilder md5(final byte[] pMD5Checksum) {

            if (pMD5Checksum != null && pMD5Checksum.length > 0) {
                aMD5Checksum = pMD5Checksum;
            }
            return this;
        }

        /**
         * Null or empty strings are ignored, leaving any earlier signature in place.
         */
        public DownloadableFileInfoBuilder sha256Signature(final String pSignature) {

            if (pSignature != null && !pSignature.isEmpty()) {
                aSha256Signature = pSignature;
            }
            return this;
        }

        public DownloadableFileInfoBuilder setGzipped(final boolean pFlag) {

            aGzipped = Optional.of(pFlag);
            return this;
        }

        /**
         * Checks each part against the file's type. For example, an MD5 file whose parts are NONE
         * and ADLER32 fails on the second part. NONE parts pass under any file type, and a NONE
         * file accepts any mix of part types.
         */
        public DownloadableFileInfo build() throws IllegalStateException {

            if (aChecksumType == ChecksumType.CHECKSUM_TYPE_ADLER32) {
                if (aFilePartInfoList.stream()
                        .anyMatch(f -> (f.getChecksumType() == ChecksumType.CHECKSUM_TYPE_MD5))) {
                    throw new IllegalStateException(
                            "Mixing MD5 checksums with Adler checksums is not allowed");
                }
            } else if (aChecksumType == ChecksumType.CHECKSUM_TYPE_MD5) {
                if (aFilePartInfoList.stream().anyMatch(
                        f -> (f.getChecksumType() == ChecksumType.CHECKSUM_TYPE_ADLER32))) {
                    throw new IllegalStateException(
                            "Mixing MD5 checksums with Adler checksums is not allowed");
                }
            }

            return new DownloadableFileInfo(this);
        }
    }

    /**
     * Constructor for DownloadableFileInfo.
     *
     * @param pB DownloadableFileInfoBuilder
     */
    private DownloadableFileInfo(final DownloadableFileInfoBuilder pB) {

        // The list reference passes through from the builder, so later changes to that list show
        // up in getFilePartList and in the sizes.
        aFileId = pB.aFileId;
        aFilePartList = pB.aFilePartInfoList;
        aChecksumType = pB.aChecksumType;
        aAdlerChecksum = pB.aAdlerChecksum;
        aMD5Checksum = pB.aMD5Checksum;
        aSha256Signature = pB.aSha256Signature;
        aGzipped = pB.aGzipped;
    }

    /*
     * Constructor for an MD5-checked file with a stated gzip state.
     */
    protected DownloadableFileInfo(final String pFileId, final byte[] pMD5Checksum,
            final List<FilePartInfo> pFilePartInfoList, final boolean gzipped) {

        // No part-level checksum check runs here, unlike in build.
        aFileId = pFileId;
        this.aFilePartList = pFilePartInfoList;
        this.aChecksumType = ChecksumType.CHECKSUM_TYPE_MD5;
        this.aMD5Checksum = pMD5Checksum;
        this.aAdlerChecksum = -1;
        this.aSha256Signature = null;
        this.aGzipped = Optional.of(gzipped);
    }

    public String getId() {

        return aFileId;
    }

    /**
     * Returns a read-only view of the stored list, not a copy.
     */
    public List<FilePartInfo> getFilePartList() {

        return Collections.unmodifiableList(aFilePartList);
    }

    /**
     * The uncompressed size is not known here.
     *
     * @return always -1
     */
    public long getUncompressedSize() {

        return -1;
    }

    /**
     * Get the size of the compressed file content.
     *
     * @return the sum of all part lengths
     */
    public long getCompressedSize() {

        // Sums the part lengths, e.g. parts of 1024 and 512 bytes give 1536; with no parts the
        // result is 0.
        return aFilePartList.stream().mapToLong(f -> (f.getPartLength())).sum();
    }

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
     *
     * @return always empty - fallback to using post download checksum check.
     */
    public Optional<byte[]> getUncompressedMD5() {

        return Optional.empty();
    }

    /**
     * Empty unless setGzipped or the protected constructor supplied a value.
     */
    public Optional<Boolean> getGzipped() {

        return aGzipped;
    }
}

package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.generic.protocol.filesystem.PartitionEntry;
import com.velnenor.cs.device.io.s1.protocol.communication.S1Response;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.nio.charset.StandardCharsets;

/**
 * Represents the partition list received from the loader. The partition list data is kept in raw
 * form and parsed on request.
 */
public class GetPartitionListResponse extends S1Response {

    /** Partition list info data. */
    private byte[] aPartitionList;

    /**
     * @param pResponseData Partition list info data.
     */
    private GetPartitionListResponse(final byte[] pResponseData) {

        // 21 is the code passed to S1Response for this response type.
        super(COMMAND_CODE_GET_PARTITION_LIST);

        // Null becomes an empty array, so the getters below read from a non-null buffer.
        aPartitionList = pResponseData != null ? pResponseData : new byte[0];
    }

    /**
     * Translates a command response payload into a partition list object.
     *
     * @param pResponseData the response data.
     * @return a partition list response object.
     */
    public static GetPartitionListResponse decodeFromStream(final byte[] pResponseData) {
        return new GetPartitionListResponse(pResponseData);
    }

    @Override
    public int hashCode() {

        // This class does not override equals, so the constant hash sits alongside identity
        // equality.
        return 21;
    }

    /**
     * Get the partition list version.
     *
     * @return partition list version number.
     */
    public int getPartitionListVersion() {

        // The first four bytes of the payload hold the layout version.
        byte[] vPartitionListVersionBytes = ByteUtils.getSubByteArray(aPartitionList, 0, 4);
        return ByteUtils.bytesToInt(vPartitionListVersionBytes, true);
    }

    /**
     * Get the partition list data.
     *
     * @return partition list array.
     */
    public PartitionEntry[] getPartitionList() {

        // The version read here selects the entry layout below.
        int vPartitionListVersion = getPartitionListVersion();

        // Bytes 4 to 7 hold the entry count, read with the same flag as the version.
        byte[] vNumberOfPartitionBytes = ByteUtils.getSubByteArray(aPartitionList, 4, 4);
        int vNumberOfPartitions = ByteUtils.bytesToInt(vNumberOfPartitionBytes, true);

        // Returns null for an unknown version or a count that does not fit the data.
        return parsePartitionListInfo(vPartitionListVersion, vNumberOfPartitions);
    }

    /**
     * Parsed the partition list depending on the version.
     *
     * @param pVersion the protocol version to parse the partition info with.
     * @param pNumberOfPartitions number of partitions
     * @return An array with the partitions, or null for an unknown version or a number of
     *         partitions that does not fit the partition list data.
     */
    private PartitionEntry[] parsePartitionListInfo(final int pVersion,
                                                    final int pNumberOfPartitions) {

        // Each version fixes where entries start and how long each entry is; versions 2 to 4 start
        // at 12 and the others at 8.
        int vEntriesStart;
        int vEntryLength;
        switch (pVersion) {
            case 1:
                vEntriesStart = 8;
                vEntryLength = 16;
                break;
            case 2:
                vEntriesStart = 12;
                vEntryLength = 20;
                break;
            case 3:
                vEntriesStart = 12;
                vEntryLength = 36;
                break;
            case 4:
                vEntriesStart = 12;
                vEntryLength = 136;
                break;
            case 5:
                vEntriesStart = 8;
                vEntryLength = 128;
                break;
            case 6:
                vEntriesStart = 8;
                vEntryLength = 88;
                break;
            // Unknown versions give null rather than an empty array.
            default:
                return null;
        }

        // Rejects negative counts and lists longer than the data. The long arithmetic prevents
        // overflow: version 4 with 20,000,000 entries needs 12 + 136 * 20,000,000 = 2,720,000,012
        // bytes, beyond the int range.
        if (pNumberOfPartitions < 0 || (long) vEntriesStart
                + (long) vEntryLength * pNumberOfPartitions > aPartitionList.length) {
            return null;
        }

        // After the check the array size is known to fit the data, so every entry read below stays
        // in bounds.
        PartitionEntry[] vPartitionEntries = new PartitionEntry[pNumberOfPartitions];

        for (int vI = 0; vI < pNumberOfPartitions; vI++) {
            // These offsets and lengths must match the table above, or the bounds check no longer
            // covers the reads.
            switch (pVersion) {
                case 1:
                    vPartitionEntries[vI] = parsePartitionLegacy(8, 16, vI);
                    break;
                case 2:
                    vPartitionEntries[vI] = parsePartitionLegacy(12, 20, vI);
                    break;
                case 3:
                    vPartitionEntries[vI] = parsePartitionLegacy(12, 36, vI);
                    break;
                case 4:
                    vPartitionEntries[vI] = parsePartitionLegacy(12, 136, vI);
                    break;
                case 5:
                    vPartitionEntries[vI] = parsePartitionV5(vI);
                    break;
                case 6:
                    vPartitionEntries[vI] = parsePartitionV6(vI);
                    break;
                // Cannot be reached, because unknown versions already returned null.
                default:
                    return null;
            }
        }

        return vPartitionEntries;
    }

    /**
     * Parse out the partition info v5 entry from the byte array. Any partition index will return a
     * partition regardless if the partition list has this many partitions or not. Bounds must be
     * validated outside this method.
     *
     * @param pIndex the partition index to be extracted
     * @return Partition descriptor version 5.
     */
    private PartitionEntry parsePartitionV5(final int pIndex) {

        // Partition descriptor layout for version 5, containing 128 bytes per entry
        final int vStartPosition = 8;
        // Fields total 16+16+8+8+8+72 = 128 bytes, filling the entry exactly.
        final int vPartitionLength = 128;
        int vOffset = 0;

        // 0x00 GPTTypeGUID
        byte[] vGPTTypeGUIDBytes = ByteUtils.getSubByteArray(aPartitionList, vStartPosition
                + vPartitionLength * pIndex + vOffset, 16);
        vOffset = vOffset + 16;
        // Special conversion for GUID bytes
        String vGPTTypeGUID = parseGUID(vGPTTypeGUIDBytes);

        // 0x10 GPTIDGUID
        byte[] vGPTIDGUIDBytes = ByteUtils.getSubByteArray(aPartitionList, vStartPosition
                + vPartitionLength * pIndex + vOffset, 16);
        vOffset = vOffset + 16;
        // Special conversion for GUID bytes
        String vGPTIDGUID = parseGUID(vGPTIDGUIDBytes);

        // 0x20 StartBlock
        byte[] vStartBlockBytes = ByteUtils.getSubByteArray(aPartitionList, vStartPosition
                + vPartitionLength * pIndex + vOffset, 8);
        vOffset = vOffset + 8;
        long vStartBlock = ByteUtils.bytesToLong(vStartBlockBytes, true);

        // 0x28 EndBlock
        byte[] vEndBlockBytes = ByteUtils.getSubByteArray(aPartitionList, vStartPosition
                + vPartitionLength * pIndex + vOffset, 8);
        vOffset = vOffset + 8;
        long vEndBlock = ByteUtils.bytesToLong(vEndBlockBytes, true);

        // 0x30 GPTAttributes
        byte[] vGPTAttributesBytes = ByteUtils.getSubByteArray(aPartitionList, vStartPosition
                + vPartitionLength * pIndex + vOffset, 8);
        vOffset = vOffset + 8;

        // 0x38 GPTName
        byte[] vGPTNameBytes = ByteUtils.getSubByteArray(aPartitionList, vStartPosition
                + vPartitionLength * pIndex + vOffset, 72);
        vOffset = vOffset + 72;
        // The 72-byte name is UTF-16LE, at most 36 characters, and is lowercased.
        String vGPTName = ByteUtils.bytesToString(vGPTNameBytes, StandardCharsets.UTF_16LE, true)
                .toLowerCase();

        PartitionEntry vPartitionEntry = new PartitionEntry(vGPTTypeGUID, vGPTIDGUID, vStartBlock,
                vEndBlock, vGPTAttributesBytes, vGPTName);
        return vPartitionEntry;
    }

    /**
     * Parse out the partition info v6 entry from the byte array. Any partition index will return a
     * partition regardless if the partition list has this many partitions or not. Bounds must be
     * validated outside this method.
     *
     * @param pIndex The partition index to be extracted.
     * @return Partition descriptor version 6.
     */
    private PartitionEntry parsePartitionV6(final int pIndex) {

        // Partition descriptor layout for version 6, containing 88 bytes per entry
        final int vStartPosition = 8;
        // Fields total 64+8+8+8 = 88 bytes, filling the entry exactly.
        final int vPartitionLength = 88;
        int vOffset = 0;

        // 0x00 - name[64]
        byte[] vPartitionNameBytes = ByteUtils.getSubByteArray(aPartitionList, vStartPosition
                + vPartitionLength * pIndex + vOffset, 64);
        vOffset = vOffset + 64;
        // The ASCII name is lowercased like the version 5 name.
        String vPartitionName = ByteUtils.bytesToString(vPartitionNameBytes,
                StandardCharsets.US_ASCII, true).toLowerCase();

        // 0x40 - StartBlock
        byte[] vStartBlockBytes = ByteUtils.getSubByteArray(aPartitionList, vStartPosition
                + vPartitionLength * pIndex + vOffset, 8);
        vOffset = vOffset + 8;
        long vStartBlock = ByteUtils.bytesToLong(vStartBlockBytes, true);

        // 0x48 - EndBlock
        byte[] vEndBlockBytes = ByteUtils.getSubByteArray(aPartitionList, vStartPosition
                + vPartitionLength * pIndex + vOffset, 8);
        vOffset = vOffset + 8;
        long vEndBlock = ByteUtils.bytesToLong(vEndBlockBytes, true);

        // 0x50 - Attributes
        byte[] vAttributesBytes = ByteUtils.getSubByteArray(aPartitionList, vStartPosition
                + vPartitionLength * pIndex + vOffset, 8);
        vOffset = vOffset + 8;

        PartitionEntry vPartitionEntry = new PartitionEntry(vPartitionName, vStartBlock, vEndBlock,
                vAttributesBytes);
        return vPartitionEntry;
    }

    /**
     * Parse out the partition info pre v5 entry from the byte array. Any partition index will
     * return a partition regardless if the partition list has this many partitions or not. Bounds
     * must be validated outside this method.
     *
     * @param pStartPosition the start position at which the parsing of entries begin
     * @param pPartitionLength the partition length
     * @param pIndex the partition index to be extracted
     * @return Partition descriptor.
     */
    @Deprecated
    private PartitionEntry parsePartitionLegacy(final int pStartPosition,
                                                final int pPartitionLength, final int pIndex) {

        // Only the first 16 bytes of each entry are read; the rest of the 20, 36 or 136 bytes is
        // skipped.
        int vOffset = 0;

        // 0x00 ID
        byte vIdBytes[] = ByteUtils.getSubByteArray(aPartitionList, pStartPosition
                + pPartitionLength * pIndex + vOffset, 4);

        vOffset = vOffset + 4;
        // Each 4-byte field is widened to long and passed to PartitionEntry.
        long vId = ByteUtils.bytesToInt(vIdBytes, true);

        // 0x04 Attribute
        byte[] vAttributeBytes = ByteUtils.getSubByteArray(aPartitionList, pStartPosition
                + pPartitionLength * pIndex + vOffset, 4);
        vOffset = vOffset + 4;
        long vAttribute = ByteUtils.bytesToInt(vAttributeBytes, true);

        // 0x08 StartBlock
        byte[] vStartBlockBytes = ByteUtils.getSubByteArray(aPartitionList, pStartPosition
                + pPartitionLength * pIndex + vOffset, 4);
        vOffset = vOffset + 4;
        long vStartBlock = ByteUtils.bytesToInt(vStartBlockBytes, true);

        // 0x0C NumberOfBlocks
        byte vNbrOfBlocksBytes[] = ByteUtils.getSubByteArray(aPartitionList, pStartPosition
                + pPartitionLength * pIndex + vOffset, 4);
        vOffset = vOffset + 4;
        long vNbrOfBlocks = ByteUtils.bytesToInt(vNbrOfBlocksBytes, true);

        return new PartitionEntry(vId, vAttribute, vStartBlock, vNbrOfBlocks);
    }

    /**
     * Decodes GUID bytes into a GUID string with separators.
     *
     * @param mGUIDBytes bytes to decode.
     * @return string in GUID format.
     */
    private String parseGUID(final byte[] mGUIDBytes) {

        // Handle each group separately
        long vGUIDGroup1L = ByteUtils.bytesToLong(ByteUtils.getSubByteArray(mGUIDBytes, 0, 4), true);
        String vGUIDGroup1Str = Long.toHexString(vGUIDGroup1L).toUpperCase();
        // Left-pads to 8 hex digits: hex "1A" becomes "0000001A", since the substring drops as
        // many leading zeros as the value has digits.
        String vGUIDGroup1 = ("00000000" + vGUIDGroup1Str).substring(vGUIDGroup1Str.length());

        long vGUIDGroup2L = ByteUtils.bytesToLong(ByteUtils.getSubByteArray(mGUIDBytes, 4, 2), true);
        String vGUIDGroup2Str = Long.toHexString(vGUIDGroup2L).toUpperCase();
        String vGUIDGroup2 = ("0000" + vGUIDGroup2Str).substring(vGUIDGroup2Str.length());

        long vGUIDGroup3L = ByteUtils.bytesToLong(ByteUtils.getSubByteArray(mGUIDBytes, 6, 2), true);
        String vGUIDGroup3Str = Long.toHexString(vGUIDGroup3L).toUpperCase();
        String vGUIDGroup3 = ("0000" + vGUIDGroup3Str).substring(vGUIDGroup3Str.length());

        long vGUIDGroup4L = ByteUtils.bytesToLong(ByteUtils.getSubByteArray(mGUIDBytes, 8, 2),
                false);
        String vGUIDGroup4Str = Long.toHexString(vGUIDGroup4L).toUpperCase();
        String vGUIDGroup4 = ("0000" + vGUIDGroup4Str).substring(vGUIDGroup4Str.length());

        long vGUIDGroup5L = ByteUtils.bytesToLong(ByteUtils.getSubByteArray(mGUIDBytes, 10, 6),
                false);
        String vGUIDGroup5Str = Long.toHexString(vGUIDGroup5L).toUpperCase();
        // 6 bytes give 12 hex digits, so the padding is 12 zeros.
        String vGUIDGroup5 = ("000000000000" + vGUIDGroup5Str).substring(vGUIDGroup5Str.length());

        // The result has 8-4-4-4-12 uppercase hex digits.
        return vGUIDGroup1 + "-" + vGUIDGroup2 + "-" + vGUIDGroup3 + "-" + vGUIDGroup4 + "-"
                + vGUIDGroup5;
    }
}

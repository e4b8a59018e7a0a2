/*
 * Builds the ASCII bytes of a TA markup file. The first line holds the partition id in hex. Then
 * each unit gets its hex unit number, a space, its hex data length and, when it has data, a space
 * and the data bytes as lowercase hex pairs, sixteen to a line. formatTaData calls the private
 * writers in order, and they all append to one ByteArrayOutputStream. Per unit it sets two static
 * fields, the length width and the continuation indent, which writeUnitLength and writeUnitData
 * then read. Because that state is shared, formatTaData is synchronized.
 */
package com.velnenor.cs.ma.domain.ta;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Utils class for generation of markup files.
 *
 */
public class TAUtils {

    // The partition stuff
    public static final byte NORMAL_TA_PARTITION = 0x01;
    public static final String NORMAL_TA_PARTITION_NAME = "TA";
    public static final byte MISC_TA_PARTITION = 0x02;
    public static final String MISC_TA_PARTITION_NAME = "miscTA";
    /**
     * Partitions 0 to 9 are accepted. Any of them other than 1 and 2 is named otherTA.
     */
    public static final byte MIN_TA_PARTITION = 0x00;
    public static final byte MAX_TA_PARTITION = 0x09;
    public static final String OTHER_TA_PARTITION_NAME = "otherTA";

    // The unit length is written with 2 bytes, but 4 bytes are needed when
    // the unit length is 65536 or more.
    public static final int UNIT_SIZE_LIMIT = 0x10000;

    private static final byte[] SPACE_CHARACTER = { 0x20 };    // = " "
    private static final byte[] LF_CR = { 0x0d, 0x0a }; //0D, then 0A.

    /**
     * Number of data bytes written on one line before the line is broken and the rest indented.
     */
    private static final int UNIT_DATA_LINE_LENGTH = 0x10;

    // Length in bytes for the unit length part of the markup (2 or 4)
    private static int aNbrOfLengthBytes = 0;

    // Number of spaces before the unit data line depending on max unit length
    private static int aNbrOfSpaces = 0;

    private TAUtils() {
        //Private to avoid initialize of util class
    }

    /**
     * Maps a partition number to its name, for example 5 gives otherTA. Values outside 0 to 9,
     * such as 10 or -1, throw IllegalArgumentException.
     */
    public static String partitionToString(int pPartition) {
        if (pPartition == (int) NORMAL_TA_PARTITION) {
            return NORMAL_TA_PARTITION_NAME;
        } else if (pPartition == (int) MISC_TA_PARTITION) {
            return MISC_TA_PARTITION_NAME;
        } else if ((pPartition >= (int) MIN_TA_PARTITION) && (pPartition <= (int) MAX_TA_PARTITION)) {
            return OTHER_TA_PARTITION_NAME;
        } else {
            throw new IllegalArgumentException("Invalid partition: " + pPartition);
        }
    }

    /**
     * A null unit list yields only the partition line. Each unit's data array must be non-null,
     * because its length is read before any check. A length of 65535 gives 2 length bytes and a
     * 14-space indent, while 65536 gives 4 length bytes and an 18-space indent.
     */
    public static synchronized byte[] formatTaData(int pPartition, List<TAUnit> pUnits) {
        ByteArrayOutputStream vOutput = new ByteArrayOutputStream();

        writePartitionId(pPartition, vOutput);
        addLFCR(vOutput);

        if (pUnits != null) {
            for (int vI = 0; vI < pUnits.size(); vI++) {
                TAUnit vUnit = pUnits.get(vI);
                int vUnitLength = vUnit.getUnitData().length;

                writeUnitId(vUnit.getUnitNumber(), vOutput);
                addSpace(vOutput);

                //Depending on max unit length add the unit length with correct size
                aNbrOfLengthBytes = (vUnitLength < UNIT_SIZE_LIMIT) ? 2 : 4;
                // Reads aNbrOfLengthBytes, so the assignment just above must come first.
                writeUnitLength(vUnitLength, vOutput);
                if (unitIsValid(vUnit)) {
                    addSpace(vOutput);
                    // Line might be reformatted so lines with more than 16 data words
                    // added with more indents in order to get aligned marked up file.
                    // When a 4 byte unit length is used, 4 extra spaces are needed.
                    aNbrOfSpaces = (vUnitLength < UNIT_SIZE_LIMIT) ? 14 : 18;
                    // Reads aNbrOfSpaces, set just above, to indent continuation lines.
                    writeUnitData(vUnit.getUnitData(), vOutput);
                } else {
                    // A unit with empty data ends its line right after the length, with no
                    // trailing space.
                    addLFCR(vOutput);
                }
            }
        }

        return vOutput.toByteArray();
    }

    /**
     * The only check is that the data has at least one byte.
     */
    private static boolean unitIsValid(TAUnit pUnit) {
        if (pUnit.getUnitData().length > 0) {
            return true;
        }
        return false;
    }

    private static void writePartitionId(int pPartition, ByteArrayOutputStream pStream) {
        // Only the low 8 bits are written, so 0x101 gives the same output as 0x01.
        String vPartitionAsString = ByteUtils.byteToHexString((byte) (pPartition & 0xFF));
        byte[] vBytes = ByteUtils.stringToBytes(vPartitionAsString, 2,
                StandardCharset.US_ASCII_CHARSET, false);
        pStream.write(vBytes, 0, vBytes.length);
    }

    private static void writeUnitId(long pUnitId, ByteArrayOutputStream pStream) {
        // The cast keeps the low 32 bits of the long id. Each of the four bytes becomes hex, and
        // the pieces are joined.
        byte[] vUnitIdAsBytes = ByteUtils.intToBytes((int) pUnitId, 4, false);
        StringBuilder vS = new StringBuilder();
        for (int vI = 0; vI < vUnitIdAsBytes.length; vI++) {
            vS.append(ByteUtils.byteToHexString(vUnitIdAsBytes[vI]));
        }
        byte[] vBytes = ByteUtils.stringToBytes(vS.toString().toLowerCase(), 8,
                StandardCharset.US_ASCII_CHARSET, false);
        pStream.write(vBytes, 0, vBytes.length);
    }

    private static void writeUnitLength(int pDataLength, ByteArrayOutputStream pStream) {
        // The byte count, 2 or 4, comes from aNbrOfLengthBytes, which formatTaData sets for each
        // unit.
        byte[] vUnitDataLengthAsBytes = ByteUtils.intToBytes(pDataLength, aNbrOfLengthBytes, false);
        StringBuilder vS = new StringBuilder();
        for (int vI = 0; vI < vUnitDataLengthAsBytes.length; vI++) {
            vS.append(ByteUtils.byteToHexString(vUnitDataLengthAsBytes[vI]));
        }
        byte[] vBytes = ByteUtils.stringToBytes(vS.toString().toLowerCase(), 8,
                StandardCharset.US_ASCII_CHARSET, false);
        pStream.write(vBytes, 0, vBytes.length);
    }

    private static void writeUnitData(byte[] pUnitData, ByteArrayOutputStream pStream) {
        if (pUnitData == null || pUnitData.length == 0) {
            addLFCR(pStream);
        } else {
            int vCnt = 0;
            for (int vI = 0; vI < pUnitData.length; vI++) {

                String vByteAsString = ByteUtils.byteToHexString((byte) (pUnitData[vI] & 0xFF));
                byte[] vBytes = ByteUtils.stringToBytes(vByteAsString.toLowerCase(), 2,
                        StandardCharset.US_ASCII_CHARSET, false);
                pStream.write(vBytes, 0, vBytes.length);

                // vCnt counts the bytes on the current line. Bytes 1 to 15 are followed by a
                // space, or by a line break if they are the last byte. After the 16th byte the
                // line breaks, the count resets and, only if more bytes follow, the indent is
                // written. For example, 20 bytes give 16 on the first line, then a break, the
                // indent, 4 bytes and a final break. Exactly 16 bytes give one line and no indent.
                if (++vCnt < UNIT_DATA_LINE_LENGTH) {
                    if (vI + 1 < pUnitData.length) {
                        addSpace(pStream);
                    } else {
                        addLFCR(pStream);
                    }
                } else if (vCnt == UNIT_DATA_LINE_LENGTH) {
                    addLFCR(pStream);
                    vCnt = 0;

                    // Extra aNbrOfSpaces indent when directly 16 words added in a line.
                    if (vI + 1 < pUnitData.length) {
                        addSpace(pStream, aNbrOfSpaces);
                    }
                }
            }
        }
    }

    private static void addSpace(ByteArrayOutputStream pStream) {
        addSpace(pStream, 1);
    }

    /**
     * A count of zero or less writes nothing.
     */
    private static void addSpace(ByteArrayOutputStream pStream, int pNbrOfSpaces) {
        for (int vI = 0; vI < pNbrOfSpaces; vI++) {
            pStream.write(SPACE_CHARACTER, 0, SPACE_CHARACTER.length);
        }
    }

    private static void addLFCR(ByteArrayOutputStream pStream) {
        pStream.write(LF_CR, 0, LF_CR.length);
    }
}

package com.velnenor.cs.ma.domain.ta;

import com.velnenor.cs.generic.charset.StandardCharset;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Parses TA files, the text format that {@link TAUtils#formatTaData(int, List)} writes. All numbers
 * are hexadecimal:
 *
 * <pre>
 * 02
 * 000007da 0004 01 02 03 04
 * 000008a2 0012 00 01 02 03 04 05 06 07 08 09 0a 0b 0c 0d 0e 0f
 *               10 11
 * 000008a3 0000
 * </pre>
 *
 * The first line may hold the partition id alone. Then each unit starts on a new line with the
 * unit id and the data length in bytes, followed by the data bytes, which continue on the
 * following lines until the length is reached. Empty lines and lines starting with "//" are
 * skipped.
 *
 */
public class TAFileParserImpl implements TAFileParser {

    private static final String COMMENT_STRING = "//";
    private static final String WHITE_SPACE_STRING = " \t";

    // Unit ids and data lengths are at most 4 bytes, 8 hex digits.
    private static final int MAX_NUMBER_DIGITS = 8;
    private static final int MAX_BYTE_DIGITS = 2;

    private static final long NO_MORE_UNITS = -1;

    private int aPartition;
    private boolean aPartitionInFile;
    private List<TAUnit> aUnits;

    // Index of the unit that getNextUnit stepped to, -1 before the first unit.
    private int aCurrentUnit;

    // Line number of the last line read, for the error messages.
    private int aLineNumber;

    /**
     * Create a TA file parser without a TA file. {@link #parse(InputStream)} gives it one.
     */
    public TAFileParserImpl() {
        reset();
    }

    /**
     * Create a TA file parser with a TA file, which is parsed at once.
     *
     * @param pInputStream
     *            the TA file
     * @throws TAFileParseException
     *             if the file can not be read or is malformed
     */
    public TAFileParserImpl(InputStream pInputStream) throws TAFileParseException {
        parse(pInputStream);
    }

    /**
     * The whole file is parsed here, before any unit is handed out, so a malformed file gives no
     * units at all.
     */
    @Override
    public void parse(InputStream pInputStream) throws TAFileParseException {
        reset();

        // The reader is not closed, since that would close the stream of the caller, for example a
        // zip stream that holds more entries.
        BufferedReader vReader = new BufferedReader(new InputStreamReader(pInputStream,
                StandardCharset.US_ASCII_CHARSET));
        List<TAUnit> vUnits = new ArrayList<TAUnit>();

        try {
            StringTokenizer vTokenizer = getNextValidLine(vReader);

            // A first line with one number alone is the partition; a unit line holds at least the
            // unit id and the length.
            if (vTokenizer != null && vTokenizer.countTokens() == 1) {
                aPartition = (int) parseNumber(vTokenizer.nextToken(), "partition");
                aPartitionInFile = true;
                vTokenizer = getNextValidLine(vReader);
            }

            while (vTokenizer != null) {
                vUnits.add(parseUnit(vTokenizer, vReader));
                vTokenizer = getNextValidLine(vReader);
            }
        } catch (IOException pEx) {
            throw new TAFileParseException("Failed to read TA file at line " + aLineNumber + ": "
                    + pEx.getMessage(), pEx);
        }

        aUnits = vUnits;
    }

    @Override
    public int getPartition() {
        return aPartition;
    }

    /**
     * @return true if the TA file names a partition
     */
    @Override
    public boolean overridePartition() {
        return aPartitionInFile;
    }

    @Override
    public long getNextUnit() throws TAFileParseException {
        if (aCurrentUnit + 1 >= aUnits.size()) {
            // Stay after the last unit, so getUnitData fails from now on.
            aCurrentUnit = aUnits.size();
            return NO_MORE_UNITS;
        }
        aCurrentUnit++;
        return aUnits.get(aCurrentUnit).getUnitNumber();
    }

    @Override
    public byte[] getUnitData() throws TAFileParseException {
        if (aCurrentUnit < 0 || aCurrentUnit >= aUnits.size()) {
            throw new TAFileParseException("No current TA unit, getNextUnit() has not returned one");
        }
        return aUnits.get(aCurrentUnit).getUnitData();
    }

    /**
     * Drops the result of an earlier parse. Without a partition in the file, the normal TA
     * partition is the partition.
     */
    private void reset() {
        aPartition = TAUtils.NORMAL_TA_PARTITION;
        aPartitionInFile = false;
        aUnits = new ArrayList<TAUnit>();
        aCurrentUnit = -1;
        aLineNumber = 0;
    }

    /**
     * Parse one unit: the unit id and the length on the first line, then the data bytes on the
     * rest of that line and on as many following lines as the length needs.
     *
     * @param pTokenizer
     *            the tokens of the first line of the unit
     * @param pReader
     *            the reader to take the following lines from
     * @return the unit
     * @throws IOException
     *             if the file can not be read
     */
    private TAUnit parseUnit(StringTokenizer pTokenizer, BufferedReader pReader) throws IOException {
        long vUnitId = parseNumber(pTokenizer.nextToken(), "unit id");

        if (!pTokenizer.hasMoreTokens()) {
            throw new TAFileParseException("Missing data length of TA unit " + vUnitId + " at line "
                    + aLineNumber);
        }
        long vLength = parseNumber(pTokenizer.nextToken(), "data length");

        // The data is collected as it is read rather than in an array of the stated length, so a
        // wrong length fails at the end of the file instead of allocating that much memory.
        ByteArrayOutputStream vData = new ByteArrayOutputStream();
        readDataBytes(pTokenizer, vData, vLength, vUnitId);

        while (vData.size() < vLength) {
            StringTokenizer vTokenizer = getNextValidLine(pReader);
            if (vTokenizer == null) {
                throw new TAFileParseException("TA file ends within TA unit " + vUnitId + ", "
                        + vData.size() + " of " + vLength + " data bytes read");
            }
            readDataBytes(vTokenizer, vData, vLength, vUnitId);
        }

        return new TAUnit(vUnitId, vData.toByteArray());
    }

    /**
     * Read the remaining tokens of a line as data bytes, one byte per token.
     *
     * @param pTokenizer
     *            the tokens of the line
     * @param pData
     *            the data of the unit read so far
     * @param pLength
     *            the data length of the unit
     * @param pUnitId
     *            the unit id, for the error messages
     */
    private void readDataBytes(StringTokenizer pTokenizer, ByteArrayOutputStream pData, long pLength,
            long pUnitId) {
        while (pTokenizer.hasMoreTokens()) {
            String vToken = pTokenizer.nextToken();
            if (pData.size() >= pLength) {
                throw new TAFileParseException("More data than the length " + pLength + " of TA unit "
                        + pUnitId + " at line " + aLineNumber);
            }
            if (vToken.length() > MAX_BYTE_DIGITS) {
                throw new TAFileParseException("Invalid data byte '" + vToken + "' at line "
                        + aLineNumber);
            }
            pData.write((int) parseNumber(vToken, "data byte"));
        }
    }

    /**
     * Parse a hexadecimal number of at most 8 digits, without sign or "0x".
     *
     * @param pToken
     *            the number
     * @param pWhat
     *            what the number is, for the error message
     * @return the value
     */
    private long parseNumber(String pToken, String pWhat) {
        if (pToken.length() > MAX_NUMBER_DIGITS) {
            throw new TAFileParseException("Invalid " + pWhat + " '" + pToken + "' at line "
                    + aLineNumber);
        }
        long vValue = 0;
        for (int vI = 0; vI < pToken.length(); vI++) {
            int vDigit = Character.digit(pToken.charAt(vI), 16);
            if (vDigit < 0) {
                throw new TAFileParseException("Invalid " + pWhat + " '" + pToken + "' at line "
                        + aLineNumber);
            }
            vValue = (vValue << 4) | vDigit;
        }
        return vValue;
    }

    /**
     * Reads the next line to parse, skipping empty lines and comment lines.
     *
     * @param pReader
     *            the reader of the file
     * @return the tokens of the line, or null at the end of the file
     * @throws IOException
     *             if the file can not be read
     */
    private StringTokenizer getNextValidLine(BufferedReader pReader) throws IOException {
        String vLine = pReader.readLine();
        while (vLine != null) {
            aLineNumber++;
            vLine = vLine.trim();
            if (vLine.length() > 0 && !vLine.startsWith(COMMENT_STRING)) {
                return new StringTokenizer(vLine, WHITE_SPACE_STRING);
            }
            vLine = pReader.readLine();
        }
        return null;
    }
}

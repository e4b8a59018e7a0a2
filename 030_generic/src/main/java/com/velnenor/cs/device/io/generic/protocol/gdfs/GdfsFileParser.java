package com.velnenor.cs.device.io.generic.protocol.gdfs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolErrorCodes;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Used to parse gdfs files
 *
 */

public class GdfsFileParser {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final static String EMPTY_STRING = "";
    private final static String WHITE_SPACE_STRING = " ";
    private final static String COMMENT_STRING = "//";
    private static final String TAB_STRING = "\t";
    private BufferedReader aReader;

    /**
     * The stream is read with the platform default charset and is never closed here, so the caller
     * keeps ownership of it.
     */
    public GdfsFileParser(InputStream pInputStream) {
        aReader = new BufferedReader(new InputStreamReader(pInputStream));
    }

    /**
     * Parse the gdfs file according to specification. Reads gdfs units by calling createGdfsUnit() in a loop.
     *
     * @return all the gdfs units in the file.
     * @throws IOException
     *             if any io exception is thrown.
     */
    public GdfsUnit[] parseFile() throws IOException {

        // Any failure while parsing, including bad hex, a bad size or a missing token, is logged
        // and rethrown as an IOException without a cause.
        GdfsUnit[] vReturnArray;
        try {
            aLogger.debug("Starting to parse gdf file");
            ArrayList<GdfsUnit> vGdfsUnitList = new ArrayList<GdfsUnit>();
            // Blank and comment lines are skipped, so an empty or comment-only file yields an
            // empty array.
            String vLine = getNextValidLine();
            while (vLine != null) {
                GdfsUnit vUnitToAdd = createGdfsUnit(vLine);
                vGdfsUnitList.add(vUnitToAdd);
                vLine = getNextValidLine();
            }
            vReturnArray = new GdfsUnit[vGdfsUnitList.size()];
            for (int vI = 0; vI < vGdfsUnitList.size(); vI++) {
                vReturnArray[vI] = vGdfsUnitList.get(vI);
            }

            aLogger.debug("Created " +vGdfsUnitList.size() + " gdfs units");
        } catch (Exception pEx) {
            aLogger.error(ProtocolErrorCodes.EC_F4_019, "Unexpected error when parsing gdf file", pEx);
            throw new IOException();
        }
        return vReturnArray;
    }

    /**
     * Create one gdfs unit. First line contains address information.
     *
     * @param pLine
     *            the line to use for creating gdf unit.
     * @throws IOException
     *             if any io exception is thrown.
     */
    private GdfsUnit createGdfsUnit(String pLine) throws IOException {

        // The first line holds the unit in hex, the size as a decimal byte count, the block in
        // hex, then optional data bytes, e.g. "0A 3 01 FF 00" gives unit 10, size 3, block 1 and
        // two data bytes.
        StringTokenizer vFirstLineTokenizer = new StringTokenizer(pLine, WHITE_SPACE_STRING);

        int vUnit = ByteUtils.bytesToInt(ByteUtils.decodeHex(vFirstLineTokenizer.nextToken()), false);
        // The size is decimal, not hex, unlike the unit and block tokens.
        int vSize = Integer.parseInt(vFirstLineTokenizer.nextToken());
        int vBlock = ByteUtils.bytesToInt(ByteUtils.decodeHex(vFirstLineTokenizer.nextToken()), false);

        // The data array is fixed at the declared size, so more data bytes than declared make
        // arraycopy throw and fail the whole parse.
        byte[] vData = new byte[vSize];
        int vBytesLeftToRead = vSize;
        int vArrayIndex = 0;

        byte[] vFirstLineDataArray = getByteArrayFromTokenizer(vFirstLineTokenizer);

        vBytesLeftToRead -= vFirstLineDataArray.length;

        System.arraycopy(vFirstLineDataArray, 0, vData, vArrayIndex, vFirstLineDataArray.length);
        vArrayIndex += vFirstLineDataArray.length;

        // vBytesLeftToRead was just set to vSize minus the first line's length, so this condition
        // is always false.
        if (vBytesLeftToRead != (vSize - vFirstLineDataArray.length)){
            aLogger.warn(ProtocolErrorCodes.EC_F4_01A, "Expected number of bytes and actually read bytes missmatch by " + vBytesLeftToRead);
        }
        aLogger.debug("First line parsed correctly - starting to fill the remaining data bytes. Bytes left to read from file: " + vBytesLeftToRead);
        // Later lines are consumed until the declared size is reached, so a data line may never
        // hold the header of the next unit.
        while (vBytesLeftToRead > 0) {
            // If the file ends before the size is reached, vLine is null and the tokenizer throws,
            // which parseFile turns into an IOException.
            String vLine = getNextValidLine();
            StringTokenizer vDataLineTokenizer = new StringTokenizer(vLine, " ");
            byte[] vDataLineArray = getByteArrayFromTokenizer(vDataLineTokenizer);
            vBytesLeftToRead -= vDataLineArray.length;
            System.arraycopy(vDataLineArray, 0, vData, vArrayIndex, vDataLineArray.length);
            vArrayIndex += vDataLineArray.length;
        }
        
        // Only a negative value can reach this point, and the overflow would already have thrown
        // in arraycopy.
        if (vBytesLeftToRead != 0){
            aLogger.warn(ProtocolErrorCodes.EC_F4_01B, "Expected number of bytes and actually read bytes missmatch by " + vBytesLeftToRead);
        }
        aLogger.debug("Returning gdfs unit with unit=" + vUnit + " block=" + vBlock + " size=" + vSize + " data length=" + vData.length);
        // The order is block then unit, the reverse of the header order.
        return new GdfsUnit(vBlock, vUnit, vData);
    }

    /**
     * Go through the tokenizer and read each hex string.
     *
     * @param pTokenizer
     *            the tokenizer to use.
     * @return byte array with data read from tokenizer.
     */
    private static byte[] getByteArrayFromTokenizer(StringTokenizer pTokenizer) {
        int vArraySize = pTokenizer.countTokens();
        byte[] vReturnArray = new byte[vArraySize];
        for (int vI = 0; vI < vArraySize; vI++) {
            // Only the first decoded byte of each token is kept, so a token like "ABCD"
            // contributes only its first byte.
            vReturnArray[vI] = ByteUtils.decodeHex(pTokenizer.nextToken())[0];
        }
        return vReturnArray;
    }

    /**
     * Reads the next line to parse. Will replace tabs with whitespace and also remove empty lines and comment lines.
     *
     * @return next line to parse, or null if file has been read in completeness.
     * @throws IOException
     *             if any io exception is thrown.
     */
    private String getNextValidLine() throws IOException {
        String vLine = aReader.readLine();

        if (vLine != null) {
            // Trimming happens before the comment check, so indented "//" lines are also skipped.
            vLine = vLine.trim(); // remove whitespaces in beginning/end of the line if any
            if (isEmpty(vLine) || isComment(vLine)) {// ignore empty lines and comments
                // This recursion goes one level deeper per skipped line, so a very long run of
                // blank or comment lines can overflow the stack.
                vLine = getNextValidLine();
            } else {
                // change all tabs to whitespaces
                vLine = vLine.replace(TAB_STRING, WHITE_SPACE_STRING);
            }
        }
        return vLine;
    }

    /**
     * Checks whether the line is empty or not.
     *
     * @param pLine
     *            the line to check.
     * @return true if line is empty, otherwise false.
     */
    private static boolean isEmpty(String pLine) {
        if (pLine == null || pLine.equals(EMPTY_STRING)) {
            return true;
        }

        return false;
    }

    /**
     * Checks whether the line is just a comment or not.
     * 
     * @param pLine
     *            the line to check.
     * @return true if line is a comment, otherwise false.
     */
    private static boolean isComment(String pLine) {
        return pLine.startsWith(COMMENT_STRING);
    }

}

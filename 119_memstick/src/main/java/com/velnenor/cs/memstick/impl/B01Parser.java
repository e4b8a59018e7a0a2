package com.velnenor.cs.memstick.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.memstick.internal.MemStickErrorCodes;

import java.util.Arrays;

/**
 * Extracts payload bytes from ASCII-tagged S-records, where byte 1 holds the type digit and byte 2
 * the count, and stops at an S9 record.
 */
public class B01Parser {

  private static LoggerInterface aLogger =  LoggingHandler.createLogger();

  private static final int RECORD_TYPE_LENGTH = 2;
  private static final int RECORD_COUNT_LENGTH = 1;
  private static final int RECORD_CHECKSUM_LENGTH = 1;
  private static final int S_RECORD_TYPE_0 = 0;
  private static final int S_RECORD_TYPE_9 = 9;

  /**
   * Parses the data in aInputBuffer and copies the extracted payload data to aOutputBuffer. Returns a B01ParserResult
   * containing the number of unparsed bytes left (moved to the start of aInputBuffer) and the number of bytes stored
   * in the outputBuffer.
   * 
   * @param aInputBuffer
   *          the buffer with B01 data to parse.
   * @param aInputBuffersInFileOffset
   *          number of payload bytes to skip before copying.
   * @param aOutputBuffer
   *          buffer to copy to.
   * @return result from the function.
   */
  public B01ParserResult parseB01Data(byte[] aInputBuffer, final int aInputBuffersInFileOffset,
      byte[] aOutputBuffer) {

    int payloadSize = 0;
    int offsetLeft = aInputBuffersInFileOffset;
    int index = 0;
    int nextLineIndex = 0;

    // Validate input buffers
    if (!validateArgs(aInputBuffer, aOutputBuffer)) {
      // Null input, empty input, or input that starts with S9 yields zero bytes left and zero
      // parsed.
      return new B01ParserResult(0, 0);
    }

    // The type digit minus one gives the address length, so S1 has 2 address bytes and S3 has 4.
    int sRecordType = getSRecordType(aInputBuffer, nextLineIndex);

    // Walk line by line while input is left and the output buffer has room
    for (int dataOnLine = getLineDataLength(aInputBuffer, index); sRecordType != S_RECORD_TYPE_9
        && index < aInputBuffer.length && payloadSize + dataOnLine <= aOutputBuffer.length
        && index + RECORD_TYPE_LENGTH + RECORD_COUNT_LENGTH + sRecordType + 1 + dataOnLine
            + RECORD_CHECKSUM_LENGTH <= aInputBuffer.length;
        dataOnLine = getLineDataLength(aInputBuffer, index)) {
      // Payload starts after type, count and the address field (type + 1 bytes)
      int dataIndex = index + (RECORD_TYPE_LENGTH + RECORD_COUNT_LENGTH + sRecordType + 1);
      // Ignore Title and control data on lines with S0
      if (sRecordType != S_RECORD_TYPE_0) {
        // Handle offset: skip payload bytes until the offset is consumed
        if (offsetLeft > 0) {
          // Example: with 10 bytes still to skip and a 16-byte line, 6 bytes are copied; with a
          // 4-byte line nothing is copied and 6 stay to skip.
          if (dataOnLine > offsetLeft) {
            dataIndex += offsetLeft;
            dataOnLine -= offsetLeft;
            offsetLeft = 0;
          } else {
            dataIndex += dataOnLine;
            offsetLeft -= dataOnLine;
            dataOnLine = 0;
          }
        }
        // Copy payload data to output buffer!
        System.arraycopy(aInputBuffer, dataIndex, aOutputBuffer, payloadSize, dataOnLine);
        payloadSize += dataOnLine;
      }
      // The checksum byte follows the payload; the next record starts right after it.
      index = dataIndex + (dataOnLine + RECORD_CHECKSUM_LENGTH);
      nextLineIndex = index;
      // Parse next line, an S9 record ends the data.
      sRecordType = getSRecordType(aInputBuffer, nextLineIndex);
      if (sRecordType == S_RECORD_TYPE_9) {
        // After S9 nothing is left to carry over, so the remaining input is reported as zero
        // bytes.
        return new B01ParserResult(0, payloadSize);
      }
    }

    // Move the unparsed data to the start of the input buffer
    byte[] unparsedB01Data = Arrays.copyOfRange(aInputBuffer, nextLineIndex, aInputBuffer.length);

    // Leftover bytes of an incomplete line or the line that did not fit are moved to the front, so
    // the caller can append fresh data after them.
    System.arraycopy(unparsedB01Data, 0, aInputBuffer, 0, unparsedB01Data.length);

    // The caller should append new input after the first "left" bytes and call again.
    return new B01ParserResult(unparsedB01Data.length, payloadSize);
  }

  /// ****** PRIVATE METHODS
  private boolean validateArgs(final byte[] aInputBuffer, final byte[] aOutputBuffer) {
    boolean result = false;
    if (aInputBuffer != null && aOutputBuffer != null) {
      // Input that starts with an S9 record has no payload and is treated as invalid.
      if (aInputBuffer.length != 0 && getSRecordType(aInputBuffer, 0) != S_RECORD_TYPE_9) {
        result = true;
      }
    } else {
      aLogger.warn(MemStickErrorCodes.EC_C1_01F,
          "Problem in B01 parsing: Empty buffers cannot be parsed.");
    }
    return result;
  }

  /**
   * Count minus the address and checksum bytes, which is type + 2. Example: an S3 line with count
   * 0x15 carries 21 - 5 = 16 data bytes.
   */
  private int getLineDataLength(final byte[] aBuffer, final int aIndexInBuffer) {
    int result = getSRecordType(aBuffer, aIndexInBuffer);

    // Look for a particular header at the start of the S0 line. The length in
    // such a record is incorrect which causes problem in write.
    if (result == S_RECORD_TYPE_0 && aBuffer.length > aIndexInBuffer + 6
        && ByteUtils.signedByteToUnsignedByte(aBuffer[aIndexInBuffer + 3]) == 0x00
        && ByteUtils.signedByteToUnsignedByte(aBuffer[aIndexInBuffer + 4]) == 0x19
        && ByteUtils.signedByteToUnsignedByte(aBuffer[aIndexInBuffer + 5]) == 0xDA
        && ByteUtils.signedByteToUnsignedByte(aBuffer[aIndexInBuffer + 6]) == 0xDF) {
      if (ByteUtils.signedByteToUnsignedByte(aBuffer[aIndexInBuffer + 2]) == 0x10) {
        // The incorrect length 16 is replaced by 30.
        aLogger.warn(MemStickErrorCodes.EC_C1_00B,
            "Image bug: S0 length bug (0x10) found. Corrected.");
        // Count 30 on an S0 line with type 0 gives 28 data bytes.
        return 30 - (result + 2);
      }
      if (ByteUtils.signedByteToUnsignedByte(aBuffer[aIndexInBuffer + 2]) == 0x1F) {
        aLogger.warn(MemStickErrorCodes.EC_C1_00C,
            "Image bug: S0 length bug (0x1F) found. Corrected.");
        // Count 35 on an S0 line with type 0 gives 33 data bytes.
        return 35 - (result + 2);
      }
    }
    return getLineRecLength(aBuffer, aIndexInBuffer) - (result + 2);
  }

  private int getLineRecLength(final byte[] aBuffer, final int aIndexInBuffer) {
    if (aBuffer.length <= aIndexInBuffer + 2) {
      return 0;
    }
    return ByteUtils.signedByteToUnsignedByte(aBuffer[aIndexInBuffer + 2]);
  }

  private int getSRecordType(final byte[] aBuffer, final int aIndexInBuffer) {
    int result = -1;
    // Returns -1 when the type byte lies past the end of the buffer, which stops the loop as
    // neither S0 nor S9.
    if (aBuffer.length > aIndexInBuffer + 1) {
      result = ByteUtils.signedByteToUnsignedByte(aBuffer[aIndexInBuffer + 1]) - 0x30;
    }
    return result;
  }
}

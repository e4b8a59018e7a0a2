package com.velnenor.cs.device.io.dfu.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.dfu.protocol.logging.DFUProtocolErrorCodes;

/**
 * Class to represent the DFU Suffix.
 */
public class DFUSuffix {

    /** The logger for this class. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Size of the DFU file suffix and of the CRC at its end. */
    public  static final int DFU_FILE_SUFFIX_SIZE = 16;
    static final int DFU_FILE_SUFFIX_CRC_SIZE = 4;


    private byte[] aDFUSuffix;


    /**
     * Constructor for the DFUSuffix.
     *
     * @param aSuffix the byte array of the suffix in the DFU file.
     */
    public DFUSuffix(final byte[] aSuffix) {

        if (aSuffix == null) {
            String message = "DFUSuffix is null";
            aLogger.error(DFUProtocolErrorCodes.EC_D5_005, message);
            throw new IllegalArgumentException(message);
        }

        // Accepted only when exactly 16 bytes long and byte 11, the stored length, equals 0x10
        // (16); any other length or length byte is rejected as wrong size.
        if (aSuffix.length == DFU_FILE_SUFFIX_SIZE && (aSuffix[11] & 0xFF) == 0x10 ) {
            // OK

            if ((aSuffix[4] & 0xFF) == 0xCE && (aSuffix[5] & 0xFF) == 0x0F) {
                // OK, Sony specific ...
                aDFUSuffix = new byte[DFU_FILE_SUFFIX_SIZE];
                // The copy keeps later changes to the caller's array from altering this suffix.
                System.arraycopy(aSuffix, 0, aDFUSuffix, 0, DFU_FILE_SUFFIX_SIZE);
            } else {
                String message = "DFUSuffix not SEMC specific";
                aLogger.error(DFUProtocolErrorCodes.EC_D5_007, message);
                throw new IllegalArgumentException(message);
            }

        } else {
            String message = "DFUSuffix of wrong size";
            aLogger.error(DFUProtocolErrorCodes.EC_D5_006, message);
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Returns the CRC of the suffix (last 4 bytes, in reversed order).
     *
     * @return the CRC.
     */
    public byte [] getCRC() {
        // Bytes 12..15 hold the CRC little-endian; reversing gives most significant byte first,
        // e.g. stored 01 02 03 04 returns 04 03 02 01.
        return new byte [] { aDFUSuffix[15], aDFUSuffix[14], aDFUSuffix[13], aDFUSuffix[12] };
    }

    /**
     * Returns the length of the suffix.
     *
     * @return the length.
     */
    public byte getLength() {
        return aDFUSuffix[11];
    }

    /**
     * Returns the vendor id.
     *
     * @return the vendor id.
     */
    public byte[] getVendorID() {
        // Vendor ID is stored little-endian at bytes 4..5; the constructor has required it to be
        // 0xCE, 0x0F, so this always returns 0x0F, 0xCE.
        return new byte [] { aDFUSuffix[5], aDFUSuffix[4] };
    }

    /**
     * Returns the product id.
     *
     * @return the product id.
     */
    public byte[] getProductID() {
        // Product ID is stored little-endian at bytes 2..3 and returned high byte first.
        return new byte [] { aDFUSuffix[3], aDFUSuffix[2] };
    }

    /**
     * Returns the suffix without crc.
     *
     * @return suffix without crc
     */
    public byte [] getSuffixWithoutCRC() {
        // 16 - 4 = 12 bytes: everything before the CRC, in stored order.
        byte [] suffix = new byte[ DFU_FILE_SUFFIX_SIZE - DFU_FILE_SUFFIX_CRC_SIZE];
        System.arraycopy(aDFUSuffix, 0, suffix, 0, suffix.length);
        return suffix;
    }
}

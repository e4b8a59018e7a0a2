/*
 * Parses the FAT12/FAT16 extended boot fields, at offsets 36 to 61 of a boot sector, on top of the
 * common fields the base class reads. The constructor checks the array length, updateInternal
 * copies the fields at fixed offsets into private fields, and printFatBootStructureToLog then logs
 * them at debug level. Every getter is synchronized and returns only these stored values.
 */
package com.velnenor.cs.memstick.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.array.ArrayUtils;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.memstick.api.FATBootStructureException;

public class FATBootStructure1216 extends FATBootStructure {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private byte aBSDrvNum;
    private byte aBSReserved1;
    private byte aBSBootSig;
    private long aBSVolID;
    private String aBSVolLab;
    private String aBSFilSysType;

    /**
     * Class constructor.
     * <br>
     * Creates an FAT16 or FAT12 boot structure using the boot sector.
     * @param bootSector as byte[].
     * @throws FATBootStructureException.
     */
    public FATBootStructure1216(byte[] bootSector) throws FATBootStructureException {
        // Java requires the super call first, so the base class sees the array before the length
        // check below runs.
        super(bootSector, BOOT_STRUCTURE_TYPE_1216);
        if (bootSector.length < BOOT_STRUCTURE_1216_SIZE) {
            throw new FATBootStructureException(
                    "Wrong size of FATBootStructure1216. Size is " + bootSector.length
                            + " and shall be at least"
                            + BOOT_STRUCTURE_1216_SIZE);
        } else {
            updateInternal(bootSector);
            printFatBootStructureToLog();
        }
    }

    private synchronized void updateInternal(byte[] bootSector) {
        aBSDrvNum = bootSector[36];
        aBSReserved1 = bootSector[37];
        aBSBootSig = bootSector[38];
        // The volume ID is four bytes at offset 39, cut out with getSubByteArray and converted by
        // ByteUtils with its flag set to true.
        aBSVolID = ByteUtils.bytesToLong(ArrayUtils.getSubByteArray(bootSector, 39, 4),
                true);
        // The label spans offsets 43 to 53 and the type 54 to 61. Both are decoded with the
        // platform default charset and not trimmed, so any padding bytes stay in the strings.
        aBSVolLab = (new String(ArrayUtils.getSubByteArray(bootSector, 43, 11)));
        aBSFilSysType =
                (new String(ArrayUtils.getSubByteArray(bootSector, 54,
                        8)));

    }

    @Override
    protected synchronized void printFatBootStructureToLog() {
        aLogger.debug("--- Start FAT1216 Boot Structure ---");
        super.printFatBootStructureToLog();
        aLogger.debug("BS_DrvNum: " + ByteUtils.signedByteToUnsignedByte(aBSDrvNum));
        aLogger.debug("BS_Reserved1: " + ByteUtils.signedByteToUnsignedByte(aBSReserved1));
        aLogger.debug("BS_BootSig: " + ByteUtils.signedByteToUnsignedByte(aBSBootSig));
        aLogger.debug("BS_VolID: " + aBSVolID);
        aLogger.debug("BS_VolLab: " + aBSVolLab);
        aLogger.debug("BS_FilSysType: " + aBSFilSysType);
        aLogger.debug("--- End FAT1216 Boot Structure ---");
    }

    @Override
    public synchronized long getFATSize() {
        // For FAT12/16 the FAT size is the 16-bit field parsed by the base class, so that field is
        // returned rather than anything read in this class.
        return aBPBFATSz16;
    }

    /**
     * The field keeps the raw signed byte, and it is converted through signedByteToUnsignedByte on
     * every call.
     */
    public synchronized int getBSDrvNum() {
        return ByteUtils.signedByteToUnsignedByte(aBSDrvNum);
    }

    public synchronized int getBSReserved1() {
        return ByteUtils.signedByteToUnsignedByte(aBSReserved1);
    }

    public synchronized int getBSBootSig() {
        return ByteUtils.signedByteToUnsignedByte(aBSBootSig);
    }

    public synchronized long getBSVolID() {
        return aBSVolID;
    }

    public synchronized String getBSVolLab() {
        return aBSVolLab;
    }

    public synchronized String getBSFilSysType() {
        return aBSFilSysType;
    }
}

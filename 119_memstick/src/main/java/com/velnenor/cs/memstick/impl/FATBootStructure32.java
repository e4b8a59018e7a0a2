/*
 * Parses the FAT32 extended boot fields, at offsets 36 to 89 of a boot sector, on top of the
 * common fields the base class reads. The constructor rejects arrays shorter than
 * BOOT_STRUCTURE_32_SIZE. updateInternal then fills the fields, and printFatBootStructureToLog
 * writes them out at debug level, base fields first. Getters are synchronized and return only the
 * stored values, and the reserved area is handed out as a copy.
 */
package com.velnenor.cs.memstick.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.array.ArrayUtils;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.memstick.api.FATBootStructureException;

public class FATBootStructure32 extends FATBootStructure {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private long aBPBFATSz32;
    private int aBPBExtFlags;
    private int aBPBFSVer;
    private long aBPBRootClus;
    private int aBPBFSInfo;
    private int aBPBBkBootSec;
    private byte[] aBPBReserved;
    private byte aBSDrvNum;
    private byte aBSReserved1;
    private byte aBSBootSig;
    private long aBSVolID;
    private String aBSVolLab;
    private String aBSFilSysType;

    /**
     * Class constructor.
     * <br>
     * Creates an FAT32 boot structure using the boot sector.
     * @param bootSector as byte[].
     * @throws FATBootStructureException.
     */
    public FATBootStructure32(byte[] bootSector) throws FATBootStructureException {
        // The base class reads the array before this length check, because Java forces the super
        // call to come first.
        super(bootSector, BOOT_STRUCTURE_TYPE_32);
        if (bootSector.length < BOOT_STRUCTURE_32_SIZE) {
            throw new FATBootStructureException(
                    "Wrong size of FATBootStructure32. Size is " + bootSector.length
                            + " and shall be at least"
                            + BOOT_STRUCTURE_32_SIZE);
        } else {
            updateInternal(bootSector);
            printFatBootStructureToLog();
        }
    }

    private synchronized void updateInternal(byte[] bootSector) {
        // Each multi-byte field is cut out with getSubByteArray and converted with the flag true.
        // The offsets run contiguously: 36 plus 4 gives 40 for ExtFlags, and so on up to 52.
        aBPBFATSz32 =
                ByteUtils.bytesToLong(ArrayUtils.getSubByteArray(bootSector, 36, 4),
                        true);
        aBPBExtFlags =
                ByteUtils.bytesToInt(ArrayUtils.getSubByteArray(bootSector, 40, 2),
                        true);
        aBPBFSVer =
                ByteUtils.bytesToInt(ArrayUtils.getSubByteArray(bootSector, 42, 2), true);
        aBPBRootClus =
                ByteUtils.bytesToLong(ArrayUtils.getSubByteArray(bootSector, 44, 4),
                        true);
        aBPBFSInfo =
                ByteUtils.bytesToInt(ArrayUtils.getSubByteArray(bootSector, 48, 2),
                        true);
        aBPBBkBootSec =
                ByteUtils.bytesToInt(
                        ArrayUtils.getSubByteArray(bootSector, 50, 2),
                        true);
        // These are twelve raw bytes at offsets 52 to 63. They are kept as an array so they can be
        // logged and copied out unchanged.
        aBPBReserved =
                ArrayUtils.getSubByteArray(bootSector, 52, 12);

        // The drive-number, signature, volume ID, label and type fields sit 28 bytes later than in
        // the FAT12/16 layout, for example drive number at 64 instead of 36.
        aBSDrvNum = bootSector[64];
        aBSReserved1 = bootSector[65];
        aBSBootSig = bootSector[66];
        aBSVolID = ByteUtils.bytesToLong(ArrayUtils.getSubByteArray(bootSector, 67, 4),
                true);
        // The label (11 bytes) and type (8 bytes) are decoded with the platform default charset
        // and are not trimmed.
        aBSVolLab = (new String(ArrayUtils.getSubByteArray(bootSector, 71, 11)));
        aBSFilSysType =
                (new String(ArrayUtils.getSubByteArray(bootSector, 82,
                        8)));
    }

    @Override
    protected synchronized void printFatBootStructureToLog() {
        aLogger.debug("--- Start FAT32 Boot Structure ---");
        super.printFatBootStructureToLog();
        aLogger.debug("BPB_FATSz32: " + aBPBFATSz32);
        aLogger.debug("BPB_ExtFlags: " + aBPBExtFlags);
        aLogger.debug("BPB_FSVer: " + aBPBFSVer);
        aLogger.debug("BPB_RootClus: " + aBPBRootClus);
        aLogger.debug("BPB_FSInfo: " + aBPBFSInfo);
        aLogger.debug("BPB_BkBootSec: " + aBPBBkBootSec);
        // This writes one debug line per reserved byte, so the field produces twelve lines.
        for (byte b : aBPBReserved) {
            aLogger.debug("BPB_Reserved: " + ByteUtils.signedByteToUnsignedByte(b));
        }
        aLogger.debug("BS_DrvNum: " + ByteUtils.signedByteToUnsignedByte(aBSDrvNum));
        aLogger.debug("BS_Reserved1: " + ByteUtils.signedByteToUnsignedByte(aBSReserved1));
        aLogger.debug("BS_BootSig: " + ByteUtils.signedByteToUnsignedByte(aBSBootSig));
        aLogger.debug("BS_VolID: " + aBSVolID);
        aLogger.debug("BS_VolLab: " + aBSVolLab);
        aLogger.debug("BS_FilSysType: " + aBSFilSysType);
        aLogger.debug("--- End FAT32 Boot Structure ---");
    }

    @Override
    public synchronized long getFATSize() {
        // For FAT32 the FAT size comes from the 32-bit field parsed here, so this method and
        // getBPBFATSz32 return the same value.
        return aBPBFATSz32;
    }

    public synchronized long getBPBFATSz32() {
        return aBPBFATSz32;
    }

    public synchronized int getBPBExtFlags() {
        return aBPBExtFlags;
    }

    public synchronized int getBPBFSVer() {
        return aBPBFSVer;
    }

    public synchronized long getBPBRootClus() {
        return aBPBRootClus;
    }

    public synchronized int getBPBFSInfo() {
        return aBPBFSInfo;
    }

    public synchronized int getBPBBkBootSec() {
        return aBPBBkBootSec;
    }

    public synchronized byte[] getBPBReserved() {
        // A fresh copy is returned so callers cannot change the stored reserved bytes.
        byte[] reserved = new byte[aBPBReserved.length];
        System.arraycopy(aBPBReserved, 0, reserved, 0, aBPBReserved.length);
        return reserved;
    }

    /**
     * The stored signed byte is converted on each call. Fields are only set by updateInternal,
     * which only the constructor calls, so they never change afterwards.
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

/*
 * Parses the first 36 bytes of a FAT boot sector into fields when constructed, checking sectors
 * per cluster, reserved sector count and FAT count, and throwing FATBootStructureException on a
 * bad value. Subclasses supply getFATSize, which getDataSec and getNbrOfClusters combine with the
 * parsed fields to work out the volume layout. All field access after construction goes through
 * synchronized methods on the instance. setNewTotalNbrOfSectors changes only the parsed value in
 * memory, while the static setNewTotSec patches the total-sector bytes of a raw boot sector array.
 */
package com.velnenor.cs.memstick.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.array.ArrayUtils;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.memstick.api.FATBootStructureException;
import com.velnenor.cs.memstick.internal.MemStickErrorCodes;

/**
 * Super class to provide the common parts of FAT12 / 16 / 32 structures.
 */
public abstract class FATBootStructure {

  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  // The size of the fields differs between FAT 12 / 16 / 32. Hence we need distinguish between
  // the structures.
  public static final int BOOT_STRUCTURE_TYPE_UNKNOWN = 0;
  public static final int BOOT_STRUCTURE_TYPE_1216 = 1;
  public static final int BOOT_STRUCTURE_TYPE_32 = 2;

  public static final int BOOT_STRUCTURE_COMMON_PART_SIZE = 36;
  public static final int BOOT_STRUCTURE_1216_SIZE = 62;
  public static final int BOOT_STRUCTURE_32_SIZE = 90;

  // Common part between FAT 12/16 and 32
  protected byte[] aBSjmpBoot;
  protected String aBSOEMName;
  protected int aBPBBytesPerSec;
  protected byte aBPBSecPerClus;
  protected int aBPBRsvdSecCnt;
  protected byte aBPBNumFATs;
  protected int aBPBRootEntCnt;
  protected int aBPBTotSec16;
  protected byte aBPBMedia;
  protected int aBPBFATSz16;
  protected int aBPBSecPerTrk;
  protected int aBPBNumHeads;
  protected long aBPBHiddSec;
  protected long aBPBTotSec32;

  // Remember what kind of structure we deal with.
  protected int aBootStructureType;

  /**
   * Abstract class to handle FAT12/16/32 boot structures.
   * 
   * @param aBootSector
   *          The boot sector from an FAT12/16/32 structure.
   * @param aType
   *          types of boot structures.
   * @throws FATBootStructureException
   *           if the boot sector is too short or holds invalid values.
   */
  public FATBootStructure(final byte[] aBootSector, final int aType)
      throws FATBootStructureException {
    // The highest offset read is 0x23, so 36 bytes are the minimum. A shorter array is rejected
    // before any field is set, and a null array fails with a NullPointerException on the length
    // read.
    if (aBootSector.length < BOOT_STRUCTURE_COMMON_PART_SIZE) {
      String errorMsg = "Wrong size of FATBootStructure. Size is " + aBootSector.length
          + " and shall be at least" + BOOT_STRUCTURE_COMMON_PART_SIZE;
      throw new FATBootStructureException(errorMsg);
    }
    // The type is stored as given, with no check against the BOOT_STRUCTURE_TYPE constants.
    aBootStructureType = aType;
    updateInternal(aBootSector);
  }

  private synchronized void updateInternal(final byte[] aBootSector)
      throws FATBootStructureException {
    // Reads the 3 jump bytes at offset 0 and the 8 OEM name bytes at offset 3; the name is decoded
    // with the platform default charset.
    aBSjmpBoot = ArrayUtils.getSubByteArray(aBootSector, 0, 3);
    aBSOEMName = new String(ArrayUtils.getSubByteArray(aBootSector, 3, 8));
    aBPBBytesPerSec =
        ByteUtils.bytesToInt(ArrayUtils.getSubByteArray(aBootSector, 0x0B, 2), true);
    // These setters validate as they store, so a bad sectors-per-cluster value throws before the
    // later fields are parsed, and the constructor fails with the exception.
    setBPB_SecPerClus(aBootSector[0x0D]);
    setBPBRsvdSecCnt(ByteUtils.bytesToInt(ArrayUtils.getSubByteArray(aBootSector, 0x0E, 2), true));
    setBPB_NumFATs(aBootSector[0x10]);
    aBPBRootEntCnt =
        ByteUtils.bytesToInt(ArrayUtils.getSubByteArray(aBootSector, 0x11, 2), true);
    aBPBTotSec16 = ByteUtils.bytesToInt(ArrayUtils.getSubByteArray(aBootSector, 0x13, 2), true);
    aBPBMedia = aBootSector[0x15];
    aBPBFATSz16 =
        ByteUtils.bytesToInt(ArrayUtils.getSubByteArray(aBootSector, 0x16, 2), true);
    aBPBSecPerTrk =
        ByteUtils.bytesToInt(ArrayUtils.getSubByteArray(aBootSector, 0x18, 2), true);
    aBPBNumHeads =
        ByteUtils.bytesToInt(ArrayUtils.getSubByteArray(aBootSector, 0x1A, 2), true);
    // Both 4-byte fields are held as long rather than int.
    aBPBHiddSec =
        ByteUtils.bytesToLong(ArrayUtils.getSubByteArray(aBootSector, 0x1C, 4), true);
    aBPBTotSec32 =
        ByteUtils.bytesToLong(ArrayUtils.getSubByteArray(aBootSector, 0x20, 4), true);
  }

  /**
   * Logs every common field at debug level, with each jump byte on its own line and the byte
   * fields shown unsigned.
   */
  protected synchronized void printFatBootStructureToLog() {
    for (byte bValue : aBSjmpBoot) {
      aLogger.debug("BS_jmpBoot: " + ByteUtils.signedByteToUnsignedByte(bValue));
    }
    aLogger.debug("BS_OEMName: " + aBSOEMName);
    aLogger.debug("BPB_BytsPerSec: " + aBPBBytesPerSec);
    aLogger.debug("BPB_SecPerClus: " + ByteUtils.signedByteToUnsignedByte(aBPBSecPerClus));
    aLogger.debug("BPB_RsvdSecCnt: " + aBPBRsvdSecCnt);
    aLogger.debug("BPB_NumFATs: " + ByteUtils.signedByteToUnsignedByte(aBPBNumFATs));
    aLogger.debug("BPB_RootEntCnt: " + aBPBRootEntCnt);
    aLogger.debug("BPB_TotSec16: " + aBPBTotSec16);
    aLogger.debug("BPB_Media: " + ByteUtils.signedByteToUnsignedByte(aBPBMedia));
    aLogger.debug("BPB_FATSz16: " + aBPBFATSz16);
    aLogger.debug("BPB_SecPerTrk: " + aBPBSecPerTrk);
    aLogger.debug("BPB_NumHeads: " + aBPBNumHeads);
    aLogger.debug("BPB_HiddSec: " + aBPBHiddSec);
    aLogger.debug("BPB_TotSec32: " + aBPBTotSec32);
  }

  /**
   * The switch uses the unsigned value, so the byte 0x80, which is -128 as a signed byte, is
   * accepted as 128. Only the powers of two from 1 to 128 pass.
   */
  protected void setBPB_SecPerClus(final byte aSecPerClus) throws FATBootStructureException {
    switch (ByteUtils.signedByteToUnsignedByte(aSecPerClus)) {
      case 1:
      case 2:
      case 4:
      case 8:
      case 16:
      case 32:
      case 64:
      case 128:
        aBPBSecPerClus = aSecPerClus;
        break;
      default:
        final String errorMsg = "Value of BPB_SecPerClus is out of specification. Value is "
            + ByteUtils.signedByteToUnsignedByte(aSecPerClus);
        throw new FATBootStructureException(errorMsg);
    }
  }

  protected void setBPBRsvdSecCnt(final int aRsvdSecCnt) throws FATBootStructureException {
    // Only zero is rejected; any other count is stored.
    if (aRsvdSecCnt == 0) {
      throw new FATBootStructureException("Value of BPB_RsvdSecCnt is not allowed to be 0");
    }
    aBPBRsvdSecCnt = aRsvdSecCnt;
  }

  protected void setBPB_NumFATs(final byte aNumFATs) throws FATBootStructureException {
    // The signed byte is compared with 2 directly, so every other count throws. A constructed
    // object therefore always has two FATs, which getDataSec relies on in its multiplication.
    if (aNumFATs != 2) {
      final String errorMsg =
          "Value of BPB_NumFATs is out of specification. Value shall be 2. Value is " + aNumFATs;
      throw new FATBootStructureException(errorMsg);
    }
    aBPBNumFATs = aNumFATs;
  }

  // Abstract/Virtual methods
  public abstract long getFATSize();

  // Common methods
  public synchronized int getRootDirSectors() {
    // Each root directory entry takes 32 bytes, and the sum is rounded up to whole sectors: 512
    // entries at 512 bytes per sector gives (16384 + 511) / 512 = 32.
    return ((aBPBRootEntCnt * 32) + (aBPBBytesPerSec - 1)) / aBPBBytesPerSec;
  }

  public synchronized long getTotalNbrOfSectors() {
    long result = 0;
    // A non-zero 16-bit count takes precedence, and the 32-bit count is used only when the 16-bit
    // field is 0.
    if (aBPBTotSec16 != 0) {
      result = aBPBTotSec16;
    } else {
      result = aBPBTotSec32;
    }
    return result;
  }

  public synchronized long getDataSec() {
    // Data sectors are the total minus reserved, FAT and root directory sectors: 20000 total, 1
    // reserved, 2 FATs of 20 sectors and 32 root sectors gives 20000 - (1 + 40 + 32) = 19927.
    return (getTotalNbrOfSectors())
        - ((aBPBRsvdSecCnt) + (aBPBNumFATs * getFATSize()) + (getRootDirSectors()));
  }

  public synchronized long getNbrOfClusters() {
    // Integer division drops any partial cluster: 19927 data sectors at 4 sectors per cluster
    // gives 4981 clusters.
    return getDataSec() / ByteUtils.signedByteToUnsignedByte(aBPBSecPerClus);
  }

  public synchronized long getTotalImageSizeInBytes() {
    // The int is widened to long before multiplying, so 512 bytes times 20000 sectors gives
    // 10240000 bytes without int overflow.
    return aBPBBytesPerSec * getTotalNbrOfSectors();
  }

  // Getters
  public synchronized byte[] getBSjmpBoot() {
    // Returns a copy, so callers cannot change the stored jump bytes.
    byte[] bsJmpBoot = new byte[aBSjmpBoot.length];
    System.arraycopy(aBSjmpBoot, 0, bsJmpBoot, 0, aBSjmpBoot.length);
    return bsJmpBoot;
  }

  public synchronized String getBSOEMName() {
    return aBSOEMName;
  }

  public synchronized int getBPBBytesPerSec() {
    return aBPBBytesPerSec;
  }

  public synchronized int getBPBSecPerClus() {
    // The stored byte is signed, so it is converted to its unsigned value here.
    return ByteUtils.signedByteToUnsignedByte(aBPBSecPerClus);
  }

  public synchronized int getBPBRsvdSecCnt() {
    return aBPBRsvdSecCnt;
  }

  public synchronized int getBPBNumFATs() {
    return ByteUtils.signedByteToUnsignedByte(aBPBNumFATs);
  }

  // Properties on FAT 12/16
  public synchronized int getBPBRootEntCnt() {
    return aBPBRootEntCnt;
  }

  public synchronized int getBPBTotSec16() {
    return aBPBTotSec16;
  }

  public synchronized int getBPBMedia() {
    return ByteUtils.signedByteToUnsignedByte(aBPBMedia);
  }

  public synchronized int getBPBFATSz16() {
    return aBPBFATSz16;
  }

  public synchronized int getBPBSecPerTrk() {
    return aBPBSecPerTrk;
  }

  public synchronized int getBPBNumHeads() {
    return aBPBNumHeads;
  }

  public synchronized long getBPBHiddSec() {
    return aBPBHiddSec;
  }

  public synchronized long getBPBTotSec32() {
    return aBPBTotSec32;
  }

  public synchronized int getBootStructureType() {
    return aBootStructureType;
  }

  // Properties to set
  public synchronized void setNewTotalNbrOfSectors(final long aNewTotNbrOfSec) {
    // The update keeps the same field in use as the parsed data did, whatever the new value is.
    // setNewTotSec instead picks the field by the size of the value.
    if (aBPBTotSec16 != 0) {

      aLogger.debug("Updating total number of sectors in boot structure from " + aBPBTotSec16
          + " to " + aNewTotNbrOfSec);
      aBPBTotSec16 = (int) aNewTotNbrOfSec;
    } else {
      aLogger.debug("Updating total number of sectors in boot structure from " + aBPBTotSec32
          + " to " + aNewTotNbrOfSec);
      aBPBTotSec32 = aNewTotNbrOfSec;
    }
  }

  /**
   * Set new total numbers of sectors.
   * 
   * @param aBootSector
   *          BPB section of bootsector.
   * @param aTotalNumberOfSectors
   *          the new total number of sectors.
   */
  public static void setNewTotSec(final byte[] aBootSector, final long aTotalNumberOfSectors) {

    // Total number of sectors depends of size off fields, therefore we limit
    // the input to BOOT_STRUCTURE_COMMON_PART_SIZE
    if (aBootSector == null || aBootSector.length < BOOT_STRUCTURE_COMMON_PART_SIZE) {
      // A null or short array only logs a warning and returns, leaving the array unchanged and
      // throwing nothing.
      String msg = "Error when updating TotalNbrOfSectors. Wrong size of data.";
      if (aBootSector != null) {
        msg = msg + " Size is " + aBootSector.length + ".";
      }
      msg = msg + " Length shall be at least" + BOOT_STRUCTURE_COMMON_PART_SIZE;
      aLogger.warn(MemStickErrorCodes.EC_C1_017, msg);
      return;
    }
    byte[] newTotNbrOfSectors = ByteUtils.longToBytes(aTotalNumberOfSectors, 4, true);
    // Counts below 0x10000 (65536) fit the 16-bit field at 0x13 to 0x14, so 65535 is written there
    // and 0x20 to 0x23 are zeroed. A count of 65536 does the reverse. Exactly one field is left
    // non-zero, which matches getTotalNbrOfSectors, where a non-zero 16-bit field wins.
    if (aTotalNumberOfSectors < 0x10000) {
      // First update the 16 bit field
      aBootSector[0x13] = newTotNbrOfSectors[0];
      aBootSector[0x14] = newTotNbrOfSectors[1];
      // Then clear the 32 bit field
      aBootSector[0x20] = (byte) 0x00;
      aBootSector[0x21] = (byte) 0x00;
      aBootSector[0x22] = (byte) 0x00;
      aBootSector[0x23] = (byte) 0x00;

    } else {
      // First clear the 16 bit field
      aBootSector[0x13] = (byte) 0x00;
      aBootSector[0x14] = (byte) 0x00;
      // Then set the 32 bit field
      aBootSector[0x20] = newTotNbrOfSectors[0];
      aBootSector[0x21] = newTotNbrOfSectors[1];
      aBootSector[0x22] = newTotNbrOfSectors[2];
      aBootSector[0x23] = newTotNbrOfSectors[3];
    }
  }
}

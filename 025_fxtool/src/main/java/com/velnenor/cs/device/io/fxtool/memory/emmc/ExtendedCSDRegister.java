/*
 * Wraps a private copy of the 512-byte Extended CSD register and reads single fields from fixed
 * byte offsets: the revision, the data sector size flag and the four sector count bytes. The
 * constructor validates the length, copies the data and immediately logs all three fields. Logging
 * also runs the sector size mapping, so a reserved sector size value makes construction fail.
 * EmmcInfo combines sector size and sector count into a total byte size.
 */
package com.velnenor.cs.device.io.fxtool.memory.emmc;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.util.Arrays;
import java.util.Optional;

/**
 * Extract eMMC vendor info from the 512B long Extended CSD Register, such as
 * the sector count and sector size that determine the total memory size.
 */
public class ExtendedCSDRegister {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    final private static int EXTENDED_CSD_REGISTER_SIZE = 512;

    private static final int DATA_SECTOR_SIZE_PROPERTY_VALUE_0 = 0;
    private static final int DATA_SECTOR_SIZE_PROPERTY_VALUE_1 = 1;
    private static final int DATA_SECTOR_SIZE_512 = 512;
    private static final int DATA_SECTOR_SIZE_4096 = 4096;

    /**
     * These are byte offsets into the register. getValue reads consecutive bytes starting at the
     * first offset and uses the array only for its length.
     */
    private static final int[] EXT_CSD_REV_SLICE_OFFSETS = { 192 };
    private static final int[] DATA_SECTOR_SIZE_SLICE_OFFSETS = { 61 };
    private static final int[] SEC_COUNT_SLICE_OFFSETS = { 212, 213, 214, 215 };
    private final byte[] aRawCSDRegister;

    /**
     * @param pRawCSDRegister
     *            Reads from the Extended CSD Register of the eMMC partition.
     */
    public ExtendedCSDRegister(byte[] pRawCSDRegister) {

        if (pRawCSDRegister == null) {
            throw new IllegalArgumentException("No Extended CSD Register data available");
        }

        if (pRawCSDRegister.length != EXTENDED_CSD_REGISTER_SIZE) {
            String vMessage = "Wrong data size. Got: " + pRawCSDRegister.length + "B. Required: " + EXTENDED_CSD_REGISTER_SIZE + "B";
            aLogger.error(vMessage);
            throw new IllegalArgumentException(vMessage);
        }

        // Copied so later changes to the caller's array do not alter the fields read here.
        aRawCSDRegister = pRawCSDRegister.clone();

        // Must come after the length check, since offset 192 is only in range for a 512-byte
        // array. The byte is printed as a signed decimal after "1.".
        aLogger.info("eMMC Extended CSD Register version 1." + pRawCSDRegister[EXT_CSD_REV_SLICE_OFFSETS[0]] + " created");

        logCSDRegisterValues();
    }

    public Optional<byte[]> getExtCSDRev() {
        return getValue(EXT_CSD_REV_SLICE_OFFSETS);
    }

    /**
     * Maps the single byte at offset 61: 0 gives 512 bytes, 1 gives 4096, and any other value is
     * logged as a warning and throws IllegalArgumentException.
     */
    public Optional<Integer> getDataSectorSize() {
        Optional<byte[]> vDataSectorSizeValue = getValue(DATA_SECTOR_SIZE_SLICE_OFFSETS);
        if (vDataSectorSizeValue.isPresent() && vDataSectorSizeValue.get().length > 0) {
            switch (vDataSectorSizeValue.get()[0]) {
                case DATA_SECTOR_SIZE_PROPERTY_VALUE_0:
                    return Optional.of(DATA_SECTOR_SIZE_512);
                case DATA_SECTOR_SIZE_PROPERTY_VALUE_1:
                    return Optional.of(DATA_SECTOR_SIZE_4096);
                default:
                    aLogger.warn("DATA_SECTOR_SIZE[" + DATA_SECTOR_SIZE_SLICE_OFFSETS[0]
                            + "] in eMMC extended CSD registry indicates use of reserved and not yet defined data sector size. (Value: "
                            + vDataSectorSizeValue.get()[0] + ")");
                    throw new IllegalArgumentException(
                            "JEDEC spec violation. Please check value of DATA_SECTOR_SIZE[" + DATA_SECTOR_SIZE_SLICE_OFFSETS[0]
                                    + "] and map a new data sector size.");
            }
        }
        return Optional.empty();
    }

    /**
     * @return The value of the SEC_COUNT field of the Extended CSD Register. With
     *         the DATA_SECTOR_SIZE, this field determines the size of the device.
     */
    public Optional<byte[]> getSectorCount() {
        // The four bytes come back in register order, lowest offset first. EmmcInfo reads them as
        // a little-endian unsigned int, so 15,269,888 sectors of 512 bytes give 7,818,182,656
        // bytes, which rounds up to 8 GiB.
        return getValue(SEC_COUNT_SLICE_OFFSETS);
    }

    /**
     * @param pCSDSlice
     *            A sequence of indices for slicing the Extended CSD Register
     *            array.
     * @return Return the value from specified field/properties.
     */
    private Optional<byte[]> getValue(int[] pCSDSlice) {

        if (pCSDSlice == null) {
            throw new IllegalArgumentException("Need to have a slice of indices to know what to return");
        }

        // Always returns a present Optional whose array length equals the slice length. An offset
        // past the end of the register throws ArrayIndexOutOfBoundsException.
        byte[] vValue = new byte[pCSDSlice.length];
        for (int i = 0; i < pCSDSlice.length; i++) {
            vValue[i] = aRawCSDRegister[pCSDSlice[0] + i];
        }

        return Optional.of(vValue);
    }

    /**
     * Called from the constructor after the copy is made, so it reads the stored array. It logs
     * only at debug level, but its getDataSectorSize call can still throw.
     */
    private void logCSDRegisterValues() {

        aLogger.debug("===================== CSD Register Values =====================");
        Optional<byte[]> vValue = getSectorCount();
        if (vValue.isPresent()) {
            StringBuilder vMessage = new StringBuilder("SEC_COUNT" + Arrays.toString(SEC_COUNT_SLICE_OFFSETS) + " = ");
            vMessage.append(Arrays.toString(vValue.get()));
            aLogger.debug(vMessage.toString());
        }

        Optional<Integer> vDataSectorSize = getDataSectorSize();
        if (vDataSectorSize.isPresent()) {
            StringBuilder vMessage = new StringBuilder("DATA_SECTOR_SIZE[" + DATA_SECTOR_SIZE_SLICE_OFFSETS[0] + "] = ");
            vMessage.append(
                    aRawCSDRegister[DATA_SECTOR_SIZE_SLICE_OFFSETS[0]] + " (The mapped sector size is " + vDataSectorSize.get() + " bytes)");
            aLogger.debug(vMessage.toString());
        }

        vValue = getExtCSDRev();
        if (vValue.isPresent()) {
            StringBuilder vMessage = new StringBuilder("EXT_CSD_REV[" + EXT_CSD_REV_SLICE_OFFSETS[0] + "] = ");
            vMessage.append(vValue.get()[0]);
            aLogger.debug(vMessage.toString());
        }

        aLogger.debug("===============================================================");
    }
}

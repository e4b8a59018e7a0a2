/*
 * Parses a 64-byte UFS device descriptor whose layout is given by the nested enum, each constant
 * holding a byte offset and a byte count. The constructor checks the input against the summed enum
 * sizes and against the descriptor's own bLength byte. It then keeps a private copy and logs the
 * version and LUN count. The accessors read fixed offsets of that copy: the LUN count, the spec
 * version as two hex bytes, or any enum field as a raw byte slice.
 */
package com.velnenor.cs.device.io.fxtool.memory.ufs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.memory.api.UfsDeviceDescriptor;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.util.AbstractMap;
import java.util.Optional;
import java.util.stream.Stream;

public class UfsDeviceDescriptorSize40 implements UfsDeviceDescriptor {

    /**
     * The constants are contiguous and in offset order, and their sizes sum to 64. Adding or
     * resizing a constant changes getDescriptorTotalSize, and with it the length and bLength the
     * constructor demands.
     */
    public enum DeviceDescriptorSize40Parameters {

        /*
         * Offset information and size in bytes for all UFS Device Descriptor parameters.
         * The parameter offset and size information is used to fetch the parameter value
         * from a device descriptor block of bytes.
         */
        bLength(new AbstractMap.SimpleImmutableEntry<>(0, 1)),
        bDescriptorType(new AbstractMap.SimpleImmutableEntry<>(1, 1)),
        bDevice(new AbstractMap.SimpleImmutableEntry<>(2, 1)),
        bDeviceClass(new AbstractMap.SimpleImmutableEntry<>(3, 1)),
        bDeviceSubClass(new AbstractMap.SimpleImmutableEntry<>(4, 1)),
        bProtocol(new AbstractMap.SimpleImmutableEntry<>(5, 1)),
        bNumberLU(new AbstractMap.SimpleImmutableEntry<>(6, 1)),
        bNumberWLU(new AbstractMap.SimpleImmutableEntry<>(7, 1)),
        bBootEnable(new AbstractMap.SimpleImmutableEntry<>(8, 1)),
        bDescrAccessEn(new AbstractMap.SimpleImmutableEntry<>(9, 1)),
        bInitPowerMode(new AbstractMap.SimpleImmutableEntry<>(10, 1)),
        bHighPriorityLUN(new AbstractMap.SimpleImmutableEntry<>(11, 1)),
        bSecureRemovalType(new AbstractMap.SimpleImmutableEntry<>(12, 1)),
        bSecurityLU(new AbstractMap.SimpleImmutableEntry<>(13, 1)),
        bBackgroundOpsTermLat(new AbstractMap.SimpleImmutableEntry<>(14, 1)),
        bInitActiveICCLevel(new AbstractMap.SimpleImmutableEntry<>(15, 1)),
        wSpecVersion(new AbstractMap.SimpleImmutableEntry<>(16, 2)),
        wManufactureDate(new AbstractMap.SimpleImmutableEntry<>(18, 2)),
        iManufacturerName(new AbstractMap.SimpleImmutableEntry<>(20, 1)),
        iProductName(new AbstractMap.SimpleImmutableEntry<>(21, 1)),
        iSerialNumber(new AbstractMap.SimpleImmutableEntry<>(22, 1)),
        iOemID(new AbstractMap.SimpleImmutableEntry<>(23, 1)),
        wManufacturerID(new AbstractMap.SimpleImmutableEntry<>(24, 2)),
        bUD0BaseOffset(new AbstractMap.SimpleImmutableEntry<>(26, 1)),
        bUDConfigPLength(new AbstractMap.SimpleImmutableEntry<>(27, 1)),
        bDeviceRTTCap(new AbstractMap.SimpleImmutableEntry<>(28, 1)),
        wPeriodicRTCUpdate(new AbstractMap.SimpleImmutableEntry<>(29, 2)),
        /**
         * The two reserved ranges cover offsets 31 to 47 and 48 to 63, filling the descriptor out
         * to 64 bytes.
         */
        Reserved1(new AbstractMap.SimpleImmutableEntry<>(31, 17)),
        Reserved2(new AbstractMap.SimpleImmutableEntry<>(48, 16));

        /*
         * Description:
         * key = Offset
         * value = Size
         */
        private final AbstractMap.SimpleImmutableEntry<Integer, Integer> aDescriptorEntry;

        DeviceDescriptorSize40Parameters(AbstractMap.SimpleImmutableEntry<Integer, Integer> pDescriptorEntry) {
            aDescriptorEntry = pDescriptorEntry;
        }

        private int getOffset() {
            return aDescriptorEntry.getKey();
        }

        private int getSize() {
            return aDescriptorEntry.getValue();
        }

        /**
         * Summed again on every call; for the current constants the result is 64.
         */
        public static int getDescriptorTotalSize() {
            return Stream.of(DeviceDescriptorSize40Parameters.values())
                    .mapToInt(DeviceDescriptorSize40Parameters::getSize)
                    .sum();
        }
    }

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Equals the total of the enum sizes. The constructor checks against getDescriptorTotalSize
     * instead, and within this class this constant only appears in the version warning.
     */
    public static final int EXPECTED_SIZE = 0x40;
    private final byte[] aRawDescriptor;

    /**
     * @param pRawDescriptor
     *            The data shall consist of the 0x40 bytes raw UFS device
     *            descriptor data.
     */
    public UfsDeviceDescriptorSize40(byte[] pRawDescriptor) {

        int vUfsDeviceDescriptorSize = DeviceDescriptorSize40Parameters.getDescriptorTotalSize();
        int vLengthOffset = DeviceDescriptorSize40Parameters.bLength.getOffset();

        // Longer arrays pass this check and are copied whole, but only the first 64 bytes are ever
        // read.
        if (pRawDescriptor.length < vUfsDeviceDescriptorSize) {
            String vMessage = "Not enough data to create an UFS Device Descriptor. Need " + vUfsDeviceDescriptorSize + ", got "
                    + pRawDescriptor.length;
            aLogger.error("Not enough data to create an UFS Device Descriptor");
            throw new IllegalArgumentException(vMessage);
        }

        // The byte is compared as a signed value with 64, so only exactly 0x40 passes.
        if (pRawDescriptor[vLengthOffset] != vUfsDeviceDescriptorSize) {

            String vDebugMsg = "Expected bLength: 0x" + Integer.toHexString(vUfsDeviceDescriptorSize) +
                    ", actual bLength in device: 0x" + Integer.toHexString(pRawDescriptor[vLengthOffset] & 0xFF);

            aLogger.error("bLength in descriptor does not match UFS spec");
            aLogger.error(vDebugMsg);
            throw new IllegalArgumentException("Ufs device descriptor in violation with JEDEC spec regarding size. " + vDebugMsg);
        }

        // Copied so the caller's later changes cannot alter values read afterwards.
        aRawDescriptor = pRawDescriptor.clone();

        // Reads the LUN count and bLength from the caller's array, which at this point holds the
        // same bytes as the copy.
        aLogger.info("UFS Device Descriptor spec version " + getVersion() + " created."
                + " Number of LUNs: " + Integer.toHexString(pRawDescriptor[DeviceDescriptorSize40Parameters.bNumberLU.getOffset()] & 0xFF)
                + " bLength: 0x" + Integer.toHexString(pRawDescriptor[DeviceDescriptorSize40Parameters.bLength.getOffset()] & 0xFF));

        // The version string uses unpadded hex, so this matches bytes 0x03 and 0x10. The mismatch
        // is only logged, and construction still succeeds.
        if ("3.10".equalsIgnoreCase(getVersion())) {
            aLogger.warn("UFS specification violation: Mismatch between device descriptor size and UFS version");
            aLogger.warn("Version: 3.10, device descriptor size: 0x" + ByteUtils.byteToHexString((byte)EXPECTED_SIZE));
        }
    }

    /**
     * @return The total size of all UFS Device Descriptor parameters.
     */
    @Override
    public final int getSize() {
        // For the current constants this is the same value as EXPECTED_SIZE, since it sums the
        // enum sizes.
        return DeviceDescriptorSize40Parameters.getDescriptorTotalSize();
    }

    /**
     * @return Extract number of Logical Units (LUN) from the UFS Device Descriptor data.
     */
    @Override
    public final int getNbrOfLuns() {
        // Converted as unsigned, so a stored 0xFF yields 255 rather than -1.
        return Byte.toUnsignedInt(aRawDescriptor[DeviceDescriptorSize40Parameters.bNumberLU.getOffset()]);
    }

    /**
     * @return Get UFS version, extracted from the wSpecVersion parameter from the UFS Device Descriptor data.
     */
    @Override
    public final String getVersion() {
        // The byte at offset 16 forms the part before the dot and offset 17 the part after, each
        // in unpadded lowercase hex. Bytes 0x03 and 0x10 give 3.10, and 0x02 and 0x01 give 2.1.
        return Integer.toHexString(aRawDescriptor[DeviceDescriptorSize40Parameters.wSpecVersion.getOffset()] & 0xFF) + "."
                + Integer.toHexString(aRawDescriptor[DeviceDescriptorSize40Parameters.wSpecVersion.getOffset() + 1] & 0xFF);
    }

    /**
     * @param pParam
     *            The requested parameter name.
     * @return Return the value from specified field/properties.
     */
    public Optional<byte[]> getValue(DeviceDescriptorSize40Parameters pParam) {

        // aRawDescriptor is set whenever construction succeeds, so only a null parameter yields an
        // empty result. Otherwise a new array of the field's size is filled from its offset.
        if (aRawDescriptor != null && pParam != null) {
            byte[] vValue = new byte[pParam.getSize()];
            for (int i = 0; i < pParam.getSize(); i++) {
                vValue[i] = aRawDescriptor[pParam.getOffset() + i];
            }
            return Optional.of(vValue);
        }

        return Optional.empty();
    }

    private void logUfsDeviceDescriptorValues() {

        Optional<byte[]> vValue;
        aLogger.debug("=================UFS Device Descriptor=================");
        if (aRawDescriptor != null) {
            for (DeviceDescriptorSize40Parameters vParam : DeviceDescriptorSize40Parameters.values()) {
                vValue = getValue(vParam);
                if (vValue.isPresent()) {
                    StringBuilder vMessage = new StringBuilder(
                            vParam + "(0x" + Integer.toHexString(vParam.getOffset()) + ") = 0x");
                    for (byte vByte : vValue.get()) {
                        vMessage.append(ByteUtils.byteToHexString(vByte));
                    }
                    aLogger.debug(vMessage.toString());
                }
            }
        } else {
            aLogger.debug("Not set");
        }
        aLogger.debug("=======================================================");
    }
}

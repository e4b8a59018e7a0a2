/*
 * Wraps a raw 89-byte UFS device descriptor: the nested enum maps each field to an offset and byte
 * length, and the sum of those lengths is the size the descriptor must have. The constructor
 * checks the input against that size, both in array length and in the bLength byte, before keeping
 * a private copy. Every getter and getValue then reads fixed offsets from that copy. getVersion
 * and getNbrOfLuns decode single fields, while getValue returns any field's raw bytes unchanged.
 */
package com.velnenor.cs.device.io.fxtool.memory.ufs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.memory.api.UfsDeviceDescriptor;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Optional;
import java.util.stream.Stream;

import static java.util.Optional.empty;
import static java.util.Optional.of;

public class UfsDeviceDescriptorSize59 implements UfsDeviceDescriptor {
    /**
     * List of descriptor fields ordered by descriptor offset.
     */
    public enum DeviceDescriptorSize59Parameters {
        /**
         * Each field starts where the previous one ends (offset plus size), with no gaps or
         * overlaps. getDescriptorTotalSize relies on this: summing the sizes gives 89, which is
         * also one past the last offset (85 + 4). A new field must keep the chain contiguous and
         * be appended at the end.
         */
        bLength(new SimpleImmutableEntry<>(0, 1)),
        bDescriptorType(new SimpleImmutableEntry<>(1, 1)),
        bDevice(new SimpleImmutableEntry<>(2, 1)),
        bDeviceClass(new SimpleImmutableEntry<>(3, 1)),
        bDeviceSubClass(new SimpleImmutableEntry<>(4, 1)),
        bProtocol(new SimpleImmutableEntry<>(5, 1)),
        bNumberLU(new SimpleImmutableEntry<>(6, 1)),
        bNumberWLU(new SimpleImmutableEntry<>(7, 1)),
        bBootEnable(new SimpleImmutableEntry<>(8, 1)),
        bDescrAccessEn(new SimpleImmutableEntry<>(9, 1)),
        bInitPowerMode(new SimpleImmutableEntry<>(10, 1)),
        bHighPriorityLUN(new SimpleImmutableEntry<>(11, 1)),
        bSecureRemovalType(new SimpleImmutableEntry<>(12, 1)),
        bSecurityLU(new SimpleImmutableEntry<>(13, 1)),
        bBackgroundOpsTermLat(new SimpleImmutableEntry<>(14, 1)),
        bInitActiveICCLevel(new SimpleImmutableEntry<>(15, 1)),
        wSpecVersion(new SimpleImmutableEntry<>(16,2)),
        wManufactureDate(new SimpleImmutableEntry<>(18,2)),
        iManufacturerName(new SimpleImmutableEntry<>(20,1)),
        iProductName(new SimpleImmutableEntry<>(21,1)),
        iSerialNumber(new SimpleImmutableEntry<>(22,1)),
        iOemID(new SimpleImmutableEntry<>(23,1)),
        wManufacturerID(new SimpleImmutableEntry<>(24,2)),
        bUD0BaseOffset(new SimpleImmutableEntry<>(26,1)),
        bUDConfigPLength(new SimpleImmutableEntry<>(27,1)),
        bDeviceRTTCap(new SimpleImmutableEntry<>(28,1)),
        wPeriodicRTCUpdate(new SimpleImmutableEntry<>(29,2)),
        bUFSFeaturesSupport(new SimpleImmutableEntry<>(31,1)),
        bFFUTimeout(new SimpleImmutableEntry<>(32,1)),
        bQueueDepth(new SimpleImmutableEntry<>(33,1)),
        wDeviceVersion(new SimpleImmutableEntry<>(34,2)),
        bNumSecureWPArea(new SimpleImmutableEntry<>(36,1)),
        dPSAMaxDataSize(new SimpleImmutableEntry<>(37,4)),
        bPSAStateTimeout(new SimpleImmutableEntry<>(41,1)),
        iProductRevisionLevel(new SimpleImmutableEntry<>(42,1)),
        Reserved1(new SimpleImmutableEntry<>(43,5)),
        Reserved2(new SimpleImmutableEntry<>(48,16)),
        Reserved3(new SimpleImmutableEntry<>(64,3)),
        Reserved4(new SimpleImmutableEntry<>(67,12)),
        dExtendedUFSFeaturesSupport(new SimpleImmutableEntry<>(79,4)),
        bWriteBoosterBufferPreserveUserSpaceEn(new SimpleImmutableEntry<>(83,1)),
        bWriteBoosterBufferType(new SimpleImmutableEntry<>(84,1)),
        dNumSharedWriteBoosterBufferAllocUnits(new SimpleImmutableEntry<>(85,4));

        /**
         * The key is the byte offset into the raw descriptor and the value is the field length in
         * bytes.
         */
        private final SimpleImmutableEntry<Integer, Integer> aDescriptorEntry;

        DeviceDescriptorSize59Parameters(SimpleImmutableEntry<Integer, Integer> pDescriptorEntry) {
            this.aDescriptorEntry = pDescriptorEntry;
        }

        private int getOffset() {
            return aDescriptorEntry.getKey();
        }

        private int getSize() {
            return aDescriptorEntry.getValue();
        }

        public static int getDescriptorTotalSize() {
            // Adds up the sizes of all constants: 16 single bytes at offsets 0 to 15, plus 73
            // bytes from wSpecVersion through dNumSharedWriteBoosterBufferAllocUnits, giving 89
            // (0x59). This is recomputed on every call.
            return Stream.of(
                    values()
            ).mapToInt(
                    DeviceDescriptorSize59Parameters::getSize
            ).sum();
        }
    }

    /**
     * Logger.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Reference to the raw data.
     */
    private final byte[] aRawDescriptor;

    /**
     * Expected size of the descriptor as per specification.
     */
    public static final int EXPECTED_SIZE = 89;

    /**
     * Creates an instance of UfsDeviceDescriptorSize59.
     *
     * @param pRawDescriptor The raw descriptor value.
     */
    public UfsDeviceDescriptorSize59(byte[] pRawDescriptor) {
        int vUfsDeviceDescriptorSize = DeviceDescriptorSize59Parameters.getDescriptorTotalSize();
        int vLengthOffset = DeviceDescriptorSize59Parameters.bLength.getOffset();

        // Verify descriptor length from spec and the actual descriptor.
        if (pRawDescriptor.length < vUfsDeviceDescriptorSize) {
            String vMessage = "Not enough data to create an UFS Device Descriptor." +
                    " Need " + vUfsDeviceDescriptorSize +
                    ", got " + pRawDescriptor.length;
            aLogger.error("Not enough data to create an UFS Device Descriptor");
            throw new IllegalArgumentException(vMessage);
        }
        // The device's own bLength byte must equal the computed total. Because 89 is below 128,
        // the signed byte value compares directly; any other value, such as 0x5A, is rejected.
        if (pRawDescriptor[vLengthOffset] != vUfsDeviceDescriptorSize) {
            String vDebugMsg = "Expected bLength: 0x" + Integer.toHexString(vUfsDeviceDescriptorSize) +
                    ", actual bLength in device: 0x" + Integer.toHexString(pRawDescriptor[vLengthOffset] & 0xFF);
            aLogger.error("bLength in descriptor does not match UFS spec");
            aLogger.error(vDebugMsg);
            throw new IllegalArgumentException(
                    "Ufs device descriptor in violation with JEDEC" +
                            " spec regarding size. " + vDebugMsg);
        }

        // The copy keeps the stored descriptor independent of later writes to the caller's array.
        // It must happen before the log line below, because getVersion reads aRawDescriptor and
        // would fail on a null field.
        aRawDescriptor = pRawDescriptor.clone();

        aLogger.info("UFS Device Descriptor spec version " + getVersion() +
                " created." +
                " Number of LUNs: " + Integer.toHexString((pRawDescriptor[DeviceDescriptorSize59Parameters.bNumberLU.getOffset()]) & 0xFF) +
                " bLength: 0x" + Integer.toHexString((pRawDescriptor[DeviceDescriptorSize59Parameters.bLength.getOffset()]) & 0xFF) );
    }

    @Override
    public final int getSize() {
        return DeviceDescriptorSize59Parameters.getDescriptorTotalSize();
    }

    @Override
    public final int getNbrOfLuns() {
        // The byte is widened as unsigned, so a stored 0xFF gives 255 LUNs, not -1.
        return Byte.toUnsignedInt(aRawDescriptor[DeviceDescriptorSize59Parameters.bNumberLU.getOffset()]);
    }

    @Override
    public final String getVersion() {
        // Formats the two wSpecVersion bytes, offsets 16 and 17, as hex separated by a dot. For
        // example, bytes 0x03 and 0x10 give "3.10", and 0x02 and 0x00 give "2.0", since
        // toHexString drops leading zeros.
        return  Integer.toHexString(aRawDescriptor[DeviceDescriptorSize59Parameters.wSpecVersion.getOffset()] & 0xFF) + "." +
                Integer.toHexString(aRawDescriptor[DeviceDescriptorSize59Parameters.wSpecVersion.getOffset() + 1] & 0xFF);
    }

    /**
     * Retrieve the raw value corresponding to the provided parameter.
     *
     * @param pParam The parameter whose value should be returned.
     * @return Optional, containing the value from the descriptor at the specified offset.
     */
    public Optional<byte[]> getValue(DeviceDescriptorSize59Parameters pParam) {
        // After construction aRawDescriptor is always set, so in practice only a null pParam leads
        // to the empty result.
        if (aRawDescriptor != null && pParam != null) {
            byte[] vValue = new byte[pParam.getSize()];

            // Copies pParam.getSize() bytes starting at its offset, in stored order and without
            // any endian conversion. For example, dPSAMaxDataSize yields bytes 37 to 40 as a
            // 4-byte array.
            for (int i = 0; i < pParam.getSize(); i++) {
                vValue[i] = aRawDescriptor[pParam.getOffset() + i];
            }
            return of(vValue);
        } else {
            return empty();
        }
    }

    /**
     * Log the fields and their values for the device descriptor.
     */
    private void logUfsDeviceDescriptorValues() {
        aLogger.debug("=================UFS Device Descriptor=================");
        if (aRawDescriptor != null) {
            for (DeviceDescriptorSize59Parameters vParam : DeviceDescriptorSize59Parameters.values()) {
                Optional<byte[]> vValue = getValue(vParam);
                if (vValue.isPresent()) {
                    // Each line shows the field name, its hex offset, and then the field's bytes
                    // appended in stored order as hex text from ByteUtils. For example,
                    // wSpecVersion is shown with offset 0x10.
                    StringBuilder vMessage = new StringBuilder(vParam +
                            "(0x" + Integer.toHexString(vParam.getOffset()) +
                            ") = 0x");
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

/*
 * Wraps a raw 45-byte (0x2D) UFS unit descriptor, laid out by the offset and width table in the
 * nested enum. Compared with the 35-byte layout, byte 0x07 is bPSASensitive, and two fields follow
 * offset 0x22: six reserved bytes and a four-byte field at 0x29. Construction rejects any array
 * shorter than 45 bytes or whose bLength byte is not exactly 0x2D, and then stores a clone. The
 * accessors read fields from that clone through getValue and turn them into the unit index and the
 * LUN size in kilobytes.
 */
package com.velnenor.cs.device.io.fxtool.memory.ufs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.memory.api.UfsUnitDescriptor;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Optional;
import java.util.stream.Stream;

/* Descriptor entry is defined as:
 * Key      offset
 * Value    descriptor size (bytes size of the value)
 */
public class UfsUnitDescriptorSize2D implements UfsUnitDescriptor {
    /**
     * The constants are ordered and contiguous, so the final field ends at 0x29 + 4 = 45, which
     * equals the width total.
     */
    public enum UnitDescriptorSize2DParameters {
        bLength(new AbstractMap.SimpleImmutableEntry<>(0x00, 1)),
        bDescriptorIDN(new AbstractMap.SimpleImmutableEntry<>(0x01, 1)),
        bUnitIndex(new AbstractMap.SimpleImmutableEntry<>(0x02, 1)),
        bLUEnable(new AbstractMap.SimpleImmutableEntry<>(0x03, 1)),
        bBootLunID(new AbstractMap.SimpleImmutableEntry<>(0x04, 1)),
        bLUWriteProtect(new AbstractMap.SimpleImmutableEntry<>(0x05, 1)),
        bLUQueueDepth(new AbstractMap.SimpleImmutableEntry<>(0x06, 1)),
        bPSASensitive(new AbstractMap.SimpleImmutableEntry<>(0x07, 1)),
        bMemoryType(new AbstractMap.SimpleImmutableEntry<>(0x08, 1)),
        bDataReliability(new AbstractMap.SimpleImmutableEntry<>(0x09, 1)),
        bLogicalBlockSize(new AbstractMap.SimpleImmutableEntry<>(0x0A, 1)),
        qLogicalBlockCount(new AbstractMap.SimpleImmutableEntry<>(0x0B, 8)),
        dEraseBlockSize(new AbstractMap.SimpleImmutableEntry<>(0x13, 4)),
        bProvisioningType(new AbstractMap.SimpleImmutableEntry<>(0x17, 1)),
        qPhyMemResourceCount(new AbstractMap.SimpleImmutableEntry<>(0x18, 8)),
        wContextCapabilities(new AbstractMap.SimpleImmutableEntry<>(0x20, 2)),
        bLargeUnitGranularity_M1(new AbstractMap.SimpleImmutableEntry<>(0x22, 1)),
        /**
         * These six bytes cover offsets 0x23 to 0x28 and are part of the sum that sets the
         * required length.
         */
        Reserved(new AbstractMap.SimpleImmutableEntry<>(0x23, 6)),
        dLUNumWriteBoosterBufferAllocUnits(new AbstractMap.SimpleImmutableEntry<>(0x29, 4));

        private final AbstractMap.SimpleImmutableEntry<Integer, Integer> aDescriptorEntry;

        UnitDescriptorSize2DParameters(AbstractMap.SimpleImmutableEntry<Integer, Integer> pDescriptorEntry) {
            aDescriptorEntry = pDescriptorEntry;
        }

        private int getOffset() {
            return aDescriptorEntry.getKey();
        }

        private int getSize() {
            return aDescriptorEntry.getValue();
        }

        /**
         * The first seventeen constants give 35, and 6 + 4 more give 45. This single number serves
         * as both the minimum array size and the only accepted bLength.
         */
        public static int getDescriptorTotalSize() {
            return Stream.of(UnitDescriptorSize2DParameters.values())
                    .mapToInt(UnitDescriptorSize2DParameters::getSize)
                    .sum();
        }
    }

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final byte[] aRawDescriptor;

    public UfsUnitDescriptorSize2D(byte[] pRawDescriptor) {
        int vUfsUnitDescriptorSize = UnitDescriptorSize2DParameters.getDescriptorTotalSize();
        int vLengthOffset = UnitDescriptorSize2DParameters.bLength.getOffset();
        // Checking the length first means index 0 is never read from an empty array; arrays longer
        // than 45 are accepted.
        if (pRawDescriptor.length < vUfsUnitDescriptorSize) {
            String vMessage = "Not enough data to create an UFS Unit Descriptor. Need "+vUfsUnitDescriptorSize+", got "+pRawDescriptor.length;
            aLogger.error("Not enough data to create an UFS Unit Descriptor");
            throw new IllegalArgumentException(vMessage);
        }

        // A device that returns the 35-byte form has bLength 0x23, which fails here with both
        // sizes in the message.
        if (pRawDescriptor[vLengthOffset] != (vUfsUnitDescriptorSize)) {
            String vDebugMsg = "Expected bLength: 0x"+ (Integer.toHexString(vUfsUnitDescriptorSize))+", actual bLength in device: 0x"+(Integer.toHexString((pRawDescriptor[vLengthOffset] & 0xFF)));
            aLogger.error("bLength in descriptor does not match UFS spec. Probably a mismatch between device and unit descriptor sizes.");
            aLogger.error(vDebugMsg);
            throw new IllegalArgumentException("Ufs unit descriptor in violation with JEDEC spec regarding size. "+vDebugMsg);
        }


        // The clone is stored, so the caller can reuse its buffer without changing the fields read
        // later.
        aRawDescriptor = pRawDescriptor.clone();
        aLogger.info("UFS Unit Descriptor type "+Integer.toHexString(pRawDescriptor[UnitDescriptorSize2DParameters.bDescriptorIDN.getOffset()] &0xFF)+
                ", unit index "+Integer.toHexString(pRawDescriptor[UnitDescriptorSize2DParameters.bUnitIndex.getOffset()]&0xFF)+", bLength: 0x"+Integer.toHexString(pRawDescriptor[UnitDescriptorSize2DParameters.bLength.getOffset()]&0xFF)+" created");
    }

    @Override
    public Optional<Integer> getUnitIndex() {
        // Byte.toUnsignedInt keeps values above 0x7F positive; 0xFF becomes 255.
        Optional<Byte> vIndex = getValue(UnitDescriptorSize2DParameters.bUnitIndex).map(pValue -> pValue[0]);

        if (vIndex.isPresent()) {
            return Optional.of(Byte.toUnsignedInt(vIndex.get()));
        } else {
            return Optional.empty();
        }
    }

    @Override
    public String getLunSize() {
        String vLunSize = null;
        Optional<Byte> vBlockSizeExp = getValue(UnitDescriptorSize2DParameters.bLogicalBlockSize).map(pValue -> pValue[0]);
        // The eight bytes at 0x0B to 0x12 are read big-endian, the ByteBuffer default.
        Optional<Long> vBlockCount = getValue(UnitDescriptorSize2DParameters.qLogicalBlockCount).map(pValue -> ByteBuffer.wrap(pValue).getLong());
        if (vBlockSizeExp.isPresent() && vBlockCount.isPresent()) {
            // The size is 2 raised to the stored exponent. An exponent of 9 gives 512-byte blocks,
            // and 2048 blocks give 1048576 / 1024 = 1024 KB, returned as "1024".
            double vBlockSize = Math.pow(2, (Byte.toUnsignedInt(vBlockSizeExp.get())));
            double vLunSizeKb = (vBlockSize * vBlockCount.get()) / 1024;
            vLunSize = Long.toString((long) (vLunSizeKb));
        }

        return vLunSize;
    }

    /**
     * Copies width bytes starting at the field's offset into a fresh array, so callers cannot
     * modify the stored descriptor. Offsets stay below 45 because of the constructor's length
     * check. A null parameter returns empty.
     */
    public Optional<byte[]> getValue(UnitDescriptorSize2DParameters pParam) {
        if (aRawDescriptor == null || pParam == null) {
            return Optional.empty();
        }

        byte[] vValue = new byte[pParam.getSize()];

        for (int i = 0; i < pParam.getSize(); ++i) {
            vValue[i] = aRawDescriptor[pParam.getOffset() + i];
        }

        return Optional.of(vValue);
    }

    /**
     * For each constant, it logs the field name, its offset in hex and its bytes as hex in array
     * order; dLUNumWriteBoosterBufferAllocUnits prints as eight hex digits.
     */
    private void logUfsUnitDescriptorValues() {
        aLogger.debug("==================UFS Unit Descriptor==================");

        if (aRawDescriptor != null) {
            for (UnitDescriptorSize2DParameters vParam : UnitDescriptorSize2DParameters.values()) {
                Optional<byte[]> vValue = getValue(vParam);
                if (vValue.isPresent()) {
                    StringBuilder vMessage = new StringBuilder(vParam + "(0x" + Integer.toHexString(vParam.getOffset()) + ") = 0x");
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

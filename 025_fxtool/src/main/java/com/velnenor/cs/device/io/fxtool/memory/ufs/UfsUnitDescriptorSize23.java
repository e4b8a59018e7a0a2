/*
 * Wraps a raw UFS unit descriptor whose layout is the table of field offsets and widths in the
 * nested enum, which add up to 35 (0x23) bytes. The constructor checks the array against that
 * total twice, by array length and by the bLength byte at offset 0, then keeps a private copy. The
 * accessors read through getValue, which cuts one field's bytes out of the copy using the enum's
 * offset and width. getUnitIndex and getLunSize then decode those bytes into numbers.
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

public class UfsUnitDescriptorSize23 implements UfsUnitDescriptor {
    /**
     * Each constant pairs a byte offset (key) with a width in bytes (value); the fields are
     * contiguous, so the last one ends at 0x22 + 1 = 35.
     */
    public enum UnitDescriptorSize23Parameters {
        bLength(new AbstractMap.SimpleImmutableEntry<>(0x00, 1)),
        bDescriptorType(new AbstractMap.SimpleImmutableEntry<>(0x01, 1)),
        bUnitIndex(new AbstractMap.SimpleImmutableEntry<>(0x02, 1)),
        bLUEnable(new AbstractMap.SimpleImmutableEntry<>(0x03, 1)),
        bBootLunID(new AbstractMap.SimpleImmutableEntry<>(0x04, 1)),
        bLUWriteProtect(new AbstractMap.SimpleImmutableEntry<>(0x05, 1)),
        bLUQueueDepth(new AbstractMap.SimpleImmutableEntry<>(0x06, 1)),
        Reserved(new AbstractMap.SimpleImmutableEntry<>(0x07, 1)),
        bMemoryType(new AbstractMap.SimpleImmutableEntry<>(0x08, 1)),
        bDataReliability(new AbstractMap.SimpleImmutableEntry<>(0x09, 1)),
        bLogicalBlockSize(new AbstractMap.SimpleImmutableEntry<>(0x0A, 1)),
        qLogicalBlockCount(new AbstractMap.SimpleImmutableEntry<>(0x0B, 8)),
        dEraseBlockSize(new AbstractMap.SimpleImmutableEntry<>(0x13, 4)),
        bProvisioningType(new AbstractMap.SimpleImmutableEntry<>(0x17, 1)),
        qPhyMemResourceCount(new AbstractMap.SimpleImmutableEntry<>(0x18, 8)),
        wContextCapabilities(new AbstractMap.SimpleImmutableEntry<>(0x20, 2)),
        bLargeUnitGranularity_M1(new AbstractMap.SimpleImmutableEntry<>(0x22, 1)),;


        private final AbstractMap.SimpleImmutableEntry<Integer, Integer> aDescriptorEntry;

        UnitDescriptorSize23Parameters(AbstractMap.SimpleImmutableEntry<Integer, Integer> pDescriptorEntry) {
            aDescriptorEntry = pDescriptorEntry;
        }

        private int getOffset() {
            return aDescriptorEntry.getKey();
        }

        private int getSize() {
            return aDescriptorEntry.getValue();
        }

        /**
         * Eleven one-byte fields plus 8 + 4 + 1 + 8 + 2 + 1 give 35. The constructor uses this sum
         * both as the minimum array length and as the required bLength, so adding a constant
         * changes both checks.
         */
        public static int getDescriptorTotalSize() {
            return Stream.of(UnitDescriptorSize23Parameters.values())
                    .mapToInt(UnitDescriptorSize23Parameters::getSize)
                    .sum();
        }
    }

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final byte[] aRawDescriptor;

    public UfsUnitDescriptorSize23(byte[] pRawDescriptor) {
        int vUfsUnitDescriptorSize = UnitDescriptorSize23Parameters.getDescriptorTotalSize();
        int vLengthOffset = UnitDescriptorSize23Parameters.bLength.getOffset();
        // This runs before index 0 is read, so an empty or short array gets
        // IllegalArgumentException rather than an index error; longer arrays pass.
        if (pRawDescriptor.length < vUfsUnitDescriptorSize) {
            String vMessage = "Not enough data to create an UFS Unit Descriptor. Need "+vUfsUnitDescriptorSize+", got "+pRawDescriptor.length;
            aLogger.error("Not enough data to create an UFS Unit Descriptor");
            throw new IllegalArgumentException(vMessage);
        }

        // The byte is widened to int before comparing; 35 is positive as a byte, so only an exact
        // bLength of 0x23 passes, and a device reporting 0x2D is rejected.
        if (pRawDescriptor[vLengthOffset] != (vUfsUnitDescriptorSize)) {
            String vDebugMsg = "Expected bLength: 0x"+ (Integer.toHexString(vUfsUnitDescriptorSize))+", actual bLength in device: 0x"+(Integer.toHexString((pRawDescriptor[vLengthOffset] & 0xFF)));
            aLogger.error("bLength in descriptor does not match UFS spec. Probably a mismatch between device and unit descriptor sizes.");
            aLogger.error(vDebugMsg);
            throw new IllegalArgumentException("Ufs unit descriptor in violation with JEDEC spec regarding size. "+vDebugMsg);
        }


        // Cloning keeps later writes to the caller's array out of the stored fields.
        aRawDescriptor = pRawDescriptor.clone();
        aLogger.info("UFS Unit Descriptor type "+Integer.toHexString(pRawDescriptor[UnitDescriptorSize23Parameters.bDescriptorType.getOffset()] &0xFF)+
                ", unit index "+Integer.toHexString(pRawDescriptor[UnitDescriptorSize23Parameters.bUnitIndex.getOffset()]&0xFF)+", bLength: 0x"+Integer.toHexString(pRawDescriptor[UnitDescriptorSize23Parameters.bLength.getOffset()]&0xFF)+" created");
    }

    @Override
    public Optional<Integer> getUnitIndex() {
        // Converted unsigned so that 0xC4 yields 196, not -60.
        Optional<Byte> vIndex = getValue(UnitDescriptorSize23Parameters.bUnitIndex).map(pValue -> pValue[0]);

        if (vIndex.isPresent()) {
            return Optional.of(Byte.toUnsignedInt(vIndex.get()));
        } else {
            return Optional.empty();
        }
    }

    @Override
    public String getLunSize() {
        String vLunSize = null;
        Optional<Byte> vBlockSizeExp = getValue(UnitDescriptorSize23Parameters.bLogicalBlockSize).map(pValue -> pValue[0]);
        // ByteBuffer reads big-endian by default, so the byte at 0x0B is the most significant.
        Optional<Long> vBlockCount = getValue(UnitDescriptorSize23Parameters.qLogicalBlockCount).map(pValue -> ByteBuffer.wrap(pValue).getLong());
        if (vBlockSizeExp.isPresent() && vBlockCount.isPresent()) {
            // The field is an exponent. With 0x0C the block is 4096 bytes, and 1000 blocks give
            // 4096000 / 1024 = 4000, returned as "4000" in kilobytes, with any fraction dropped by
            // the long cast.
            double vBlockSize = Math.pow(2, (Byte.toUnsignedInt(vBlockSizeExp.get())));
            double vLunSizeKb = (vBlockSize * vBlockCount.get()) / 1024;
            vLunSize = Long.toString((long) (vLunSizeKb));
        }

        return vLunSize;
    }

    /**
     * Returns a new array holding pParam's bytes from its offset. Because the constructor checked
     * the length, every enum field lies inside the stored copy. A null parameter gives an empty
     * Optional.
     */
    public Optional<byte[]> getValue(UnitDescriptorSize23Parameters pParam) {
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
     * Logs one debug line per constant in declaration order: the field name, its hex offset and
     * its bytes in hex, between two separator lines.
     */
    private void logUfsUnitDescriptorValues() {
        aLogger.debug("==================UFS Unit Descriptor==================");

        if (aRawDescriptor != null) {
            for (UnitDescriptorSize23Parameters vParam : UnitDescriptorSize23Parameters.values()) {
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

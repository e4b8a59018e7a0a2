/*
 * Validates one UFS unit descriptor, keeps a copy of it and reads named fields out of it. The
 * constructor requires at least 35 bytes, the sum of the field sizes in the nested enum, and
 * requires the first byte to equal 35. If either check fails, the stored copy is null and lookups
 * return empty. On success it logs the descriptor type and unit index, then dumps each field
 * through getValue.
 */
package com.velnenor.cs.device.io.fxtool.ufs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Optional;
import java.util.stream.Stream;

public class UfsUnitDescriptor {

    /**
     * Null after failed validation; UfsInfo still keeps such instances in its list, so callers
     * should check getValue results.
     */
    private final byte[] rawDescriptor;
    private static LoggerInterface logger = LoggingHandler.createLogger();

    public UfsUnitDescriptor(final byte[] data) {
        // Fields run contiguously from offset 0, so this total equals the end of
        // bLargeUnitGranularity_M1, which is 35.
        int descriptorSize = UnitDescriptorParameters.getDescriptorTotalSize();
        int bLengthOffset = UnitDescriptorParameters.bLength.getOffset();
        if (data.length < descriptorSize) {
            logger.warn("Not enough data to create an UFS Unit Descriptor");
            rawDescriptor = null;
        } else if (data[bLengthOffset] != descriptorSize) {
            logger.warn("bLength in descriptor does not match UFS spec, probably not an UFS Unit Descriptor");
            rawDescriptor = null;
        } else {
            // The whole input is cloned, so the stored copy may exceed 35 bytes; only the enum
            // offsets are ever read.
            rawDescriptor = data.clone();
            logger.info("UFS Unit Descriptor type "
                + data[UnitDescriptorParameters.bDescriptorType.getOffset()]
                + ", unit index "
                + data[UnitDescriptorParameters.bUnitIndex.getOffset()]
                + " created");
            logUfsUnitDescriptorValues();
        }
    }

    /**
     * Copies one field's bytes out of the stored copy; qLogicalBlockCount yields the 8 bytes at
     * offsets 11 to 18. Returns empty for a null parameter or an invalid descriptor.
     */
    public Optional<byte[]> getValue(final UnitDescriptorParameters parameter) {
        if (rawDescriptor != null && parameter != null) {
            byte[] data = new byte[parameter.getSize()];
            for (int i = 0; i < parameter.getSize(); i++) {
                data[i] = rawDescriptor[parameter.getOffset() + i];
            }
            return Optional.of(data);
        }
        return Optional.empty();
    }

    /**
     * Runs from the constructor only after a successful check. Each line shows the field name, its
     * hex offset and its hex bytes, e.g. dEraseBlockSize(0x13) = 0x followed by four hex bytes.
     */
    private void logUfsUnitDescriptorValues() {
        logger.debug("==================UFS Unit Descriptor==================");
        if (rawDescriptor != null) {
            for (UnitDescriptorParameters param : UnitDescriptorParameters.values()) {
                Optional<byte[]> data = getValue(param);
                if (data.isPresent()) {
                    StringBuilder line = new StringBuilder(param + "(0x" + Integer.toHexString(param.getOffset())
                            + ") = 0x");
                    for (byte b : data.get()) {
                        line.append(ByteUtils.byteToHexString(b));
                    }
                    logger.debug(line.toString());
                }
            }
        } else {
            logger.debug("Not set");
        }
        logger.debug("=======================================================");
    }

    /**
     * Fields of the unit descriptor, each as (offset, size) in bytes.
     */
    public enum UnitDescriptorParameters {
        bLength(new SimpleImmutableEntry<>(0, 1)),
        bDescriptorType(new SimpleImmutableEntry<>(1, 1)),
        bUnitIndex(new SimpleImmutableEntry<>(2, 1)),
        bLUEnable(new SimpleImmutableEntry<>(3, 1)),
        bBootLunID(new SimpleImmutableEntry<>(4, 1)),
        bLUWriteProtect(new SimpleImmutableEntry<>(5, 1)),
        bLUQueueDepth(new SimpleImmutableEntry<>(6, 1)),
        Reserved(new SimpleImmutableEntry<>(7, 1)),
        bMemoryType(new SimpleImmutableEntry<>(8, 1)),
        bDataReliability(new SimpleImmutableEntry<>(9, 1)),
        bLogicalBlockSize(new SimpleImmutableEntry<>(10, 1)),
        qLogicalBlockCount(new SimpleImmutableEntry<>(11, 8)),
        dEraseBlockSize(new SimpleImmutableEntry<>(19, 4)),
        bProvisioningType(new SimpleImmutableEntry<>(23, 1)),
        qPhyMemResourceCount(new SimpleImmutableEntry<>(24, 8)),
        wContextCapabilities(new SimpleImmutableEntry<>(32, 2)),
        bLargeUnitGranularity_M1(new SimpleImmutableEntry<>(34, 1));

        private final SimpleImmutableEntry<Integer, Integer> descriptorEntry;

        private UnitDescriptorParameters(final SimpleImmutableEntry<Integer, Integer> descriptorEntry) {
            this.descriptorEntry = descriptorEntry;
        }

        public int getOffset() {
            return descriptorEntry.getKey();
        }

        public int getSize() {
            return descriptorEntry.getValue();
        }

        /**
         * UfsInfo uses this as the stride between consecutive unit descriptors; adding a field
         * here moves every later unit's start.
         */
        static int getDescriptorTotalSize() {
            return Stream.of(values()).mapToInt(UnitDescriptorParameters::getSize).sum();
        }
    }
}

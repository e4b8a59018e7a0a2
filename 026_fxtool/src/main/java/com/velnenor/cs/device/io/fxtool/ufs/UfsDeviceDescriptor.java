/*
 * Validates a UFS device descriptor byte block, keeps a copy of it and reads named fields out of
 * it. The nested enum gives each field as an offset and size, and the sum of those sizes (64) is
 * both the minimum input length and the value the first byte must hold. When either check fails
 * the stored copy stays null, and every later getValue call returns empty. When both pass, the
 * constructor logs the spec version bytes and then dumps every field through getValue.
 */
package com.velnenor.cs.device.io.fxtool.ufs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Optional;
import java.util.stream.Stream;

public class UfsDeviceDescriptor {

    /**
     * Null after failed validation, which is what makes getValue return empty; otherwise a clone
     * of the whole input, so it may be longer than 64 bytes.
     */
    private final byte[] rawDescriptor;
    private static LoggerInterface logger = LoggingHandler.createLogger();

    public UfsDeviceDescriptor(final byte[] data) {
        // Fields run contiguously from offset 0, so the sum of sizes equals the end of Reserved2,
        // which is 64.
        int descriptorSize = DeviceDescriptorParameters.getDescriptorTotalSize();
        int bLengthOffset = DeviceDescriptorParameters.bLength.getOffset();
        if (data.length < descriptorSize) {
            logger.warn("Not enough data to create an UFS Device Descriptor");
            rawDescriptor = null;
        } else if (data[bLengthOffset] != descriptorSize) {
            logger.warn("bLength in descriptor does not match UFS spec, probably not an UFS Device Descriptor");
            rawDescriptor = null;
        } else {
            // Cloned so that later writes to the caller's array cannot change stored field values.
            rawDescriptor = data.clone();
            // The two version bytes are printed as signed decimals joined by a dot, in array
            // order.
            logger.info("UFS Device Descriptor spec version "
                + data[DeviceDescriptorParameters.wSpecVersion.getOffset()]
                + "."
                + data[DeviceDescriptorParameters.wSpecVersion.getOffset() + 1]
                + " created");
            logUfsDeviceDescriptorValues();
        }
    }

    /**
     * Copies getSize() bytes starting at getOffset(); for wManufacturerID that is bytes 24 and 25.
     * Returns empty when validation failed or parameter is null.
     */
    public Optional<byte[]> getValue(final DeviceDescriptorParameters parameter) {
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
     * Called from the constructor only after rawDescriptor is set. Each line shows the field name,
     * its offset in hex and its bytes in hex, e.g. wSpecVersion(0x10) = 0x followed by two hex
     * bytes.
     */
    private void logUfsDeviceDescriptorValues() {
        logger.debug("=================UFS Device Descriptor=================");
        if (rawDescriptor != null) {
            for (DeviceDescriptorParameters param : DeviceDescriptorParameters.values()) {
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
     * Fields of the device descriptor, each as (offset, size) in bytes.
     */
    public enum DeviceDescriptorParameters {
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
        wSpecVersion(new SimpleImmutableEntry<>(16, 2)),
        wManufactureDate(new SimpleImmutableEntry<>(18, 2)),
        iManufacturerName(new SimpleImmutableEntry<>(20, 1)),
        iProductName(new SimpleImmutableEntry<>(21, 1)),
        iSerialNumber(new SimpleImmutableEntry<>(22, 1)),
        iOemID(new SimpleImmutableEntry<>(23, 1)),
        wManufacturerID(new SimpleImmutableEntry<>(24, 2)),
        bUD0BaseOffset(new SimpleImmutableEntry<>(26, 1)),
        bUDConfigPLength(new SimpleImmutableEntry<>(27, 1)),
        bDeviceRTTCap(new SimpleImmutableEntry<>(28, 1)),
        wPeriodicRTCUpdate(new SimpleImmutableEntry<>(29, 2)),
        Reserved1(new SimpleImmutableEntry<>(31, 17)),
        Reserved2(new SimpleImmutableEntry<>(48, 16));

        private final SimpleImmutableEntry<Integer, Integer> descriptorEntry;

        private DeviceDescriptorParameters(final SimpleImmutableEntry<Integer, Integer> descriptorEntry) {
            this.descriptorEntry = descriptorEntry;
        }

        public int getOffset() {
            return descriptorEntry.getKey();
        }

        public int getSize() {
            return descriptorEntry.getValue();
        }

        /**
         * Package-visible so that UfsInfo can use it to size the device slice and to find where
         * unit descriptors start.
         */
        static int getDescriptorTotalSize() {
            return Stream.of(values()).mapToInt(DeviceDescriptorParameters::getSize).sum();
        }
    }
}

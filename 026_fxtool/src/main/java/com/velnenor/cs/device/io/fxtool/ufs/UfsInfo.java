/*
 * Splits one byte block into a device descriptor followed by consecutive unit descriptors. The
 * first 64 bytes become the device descriptor, and its bNumberLU byte sets how many 35-byte unit
 * descriptors are cut from the bytes after it. Null input is rejected. Short input is zero-padded
 * instead, so the resulting descriptors fail their own bLength checks.
 */
package com.velnenor.cs.device.io.fxtool.ufs;

import com.velnenor.cs.device.io.fxtool.ufs.UfsDeviceDescriptor.DeviceDescriptorParameters;
import com.velnenor.cs.device.io.fxtool.ufs.UfsUnitDescriptor.UnitDescriptorParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class UfsInfo {

    private UfsDeviceDescriptor deviceDescriptor;
    private List<UfsUnitDescriptor> unitDescriptorList;

    public UfsInfo(final byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("Cannot create UfsInfo without data");
        }

        // copyOfRange zero-pads when data is shorter than 64, so the descriptor always receives
        // exactly 64 bytes.
        deviceDescriptor =
            new UfsDeviceDescriptor(Arrays.copyOfRange(data, 0,
                DeviceDescriptorParameters.getDescriptorTotalSize()));

        unitDescriptorList = createUnitDescriptors(data);
    }

    /**
     * Counts every entry built, including entries whose bytes failed validation.
     */
    public int getNumberOfLuns() {
        return unitDescriptorList.size();
    }

    public UfsDeviceDescriptor getDeviceDescriptor() {
        return deviceDescriptor;
    }

    public List<UfsUnitDescriptor> getUnitDescriptors() {
        return new ArrayList<>(unitDescriptorList);
    }

    private List<UfsUnitDescriptor> createUnitDescriptors(byte[] data) {
        // Empty when the device descriptor failed validation, which yields an empty list.
        Optional<byte[]> numberOfLuns = deviceDescriptor.getValue(DeviceDescriptorParameters.bNumberLU);
        if (numberOfLuns.isPresent()) {
            List<UfsUnitDescriptor> descriptorList = new ArrayList<>(numberOfLuns.get()[0]);
            for (int i = 0; i < numberOfLuns.get()[0]; i++) {
                // With two LUs, unit 0 spans bytes 64 to 99 and unit 1 spans bytes 99 to 134, end
                // exclusive.
                int descriptorStartOffset =
                    DeviceDescriptorParameters.getDescriptorTotalSize() + i
                        * UnitDescriptorParameters.getDescriptorTotalSize();
                int descriptorEndOffset =
                    DeviceDescriptorParameters.getDescriptorTotalSize() + (i + 1)
                        * UnitDescriptorParameters.getDescriptorTotalSize();
                // Past the end of data, a zero-filled array is used instead; it fails the bLength
                // check and leaves a null raw descriptor. An end beyond data.length is zero-padded
                // by copyOfRange.
                descriptorList.add(new UfsUnitDescriptor(descriptorStartOffset > data.length
                    ? new byte[UnitDescriptorParameters.getDescriptorTotalSize()]
                    : Arrays.copyOfRange(data, descriptorStartOffset, descriptorEndOffset)));
            }

            return descriptorList;
        }
        return Collections.emptyList();
    }
}

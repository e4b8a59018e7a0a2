/*
 * Splits a raw UFS info byte array into one device descriptor and a list of unit descriptors, one
 * per LUN. The first byte picks the layout: 64 pairs the Size40 device descriptor with Size23 unit
 * descriptors, 89 pairs Size59 with Size2D, and any other value throws. The device descriptor has
 * to be built first, because it supplies both the LUN count and the offset where the unit
 * descriptors begin. The unit descriptors follow it back to back, each with the fixed size of its
 * layout.
 */
package com.velnenor.cs.device.io.fxtool.memory.api;

import com.google.common.io.BaseEncoding;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.memory.ufs.UfsDeviceDescriptorSize40;
import com.velnenor.cs.device.io.fxtool.memory.ufs.UfsDeviceDescriptorSize59;
import com.velnenor.cs.device.io.fxtool.memory.ufs.UfsUnitDescriptorSize23;
import com.velnenor.cs.device.io.fxtool.memory.ufs.UfsUnitDescriptorSize2D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Factory for creating a UFS device descriptor and its associated unit descriptors given that an user input of a
 * descriptor is provided.
 *
 */
public final class UfsDescriptorFactory {

	private static final LoggerInterface aLogger = LoggingHandler.createLogger();

	/**
	 * Each constant selects a matched pair of device and unit descriptor classes.
	 */
	private enum UFS_VERSIONS {
		UFS_VERSION_20_21_30,
		UFS_VERSION_22_31_40_OR_LATER
	}

	private UfsDeviceDescriptor aDeviceDescriptor;

	private List<UfsUnitDescriptor> aUnitDescriptorList;

	private UfsDescriptorFactory(byte[] pRawUfsInfo) {
		if ((pRawUfsInfo == null) || (pRawUfsInfo.length == 0)) {
			throw new IllegalArgumentException("Cannot create descriptor factory without data");
		}

		// Logs the whole input as base16 text at debug level.
		aLogger.debug("Creating UFS descriptor factory based on data: 0x" + BaseEncoding.base16().encode(pRawUfsInfo));
		// Must run before createUnitDescriptors, which reads aDeviceDescriptor for the LUN count
		// and offsets; the field would still be null if the order were swapped.
		aDeviceDescriptor = createDeviceDescriptor(pRawUfsInfo);
		aUnitDescriptorList = createUnitDescriptors(pRawUfsInfo);
	}

	public static UfsDescriptorFactory getUfsDescriptorFactory(byte[] pRawUfsInfo) {
		return new UfsDescriptorFactory(pRawUfsInfo);
	}

	public UfsDeviceDescriptor getDeviceDescriptor() {
		return aDeviceDescriptor;
	}

	/**
	 * Returns a copy, so callers cannot change the factory's own list.
	 */
	public List<UfsUnitDescriptor> getUnitDescriptorList() {
		return new ArrayList<>(aUnitDescriptorList);
	}

	/**
	 * Also assigns the field itself. Arrays.copyOfRange keeps only the leading total-size bytes
	 * and pads with zeros if the input is shorter.
	 */
	private UfsDeviceDescriptor createDeviceDescriptor(byte[] pRawUfsInfo) {
		switch (getUfsVersion(pRawUfsInfo)) {
			case UFS_VERSION_20_21_30:
				aDeviceDescriptor = new UfsDeviceDescriptorSize40(
						Arrays.copyOfRange(pRawUfsInfo,
								0,
								UfsDeviceDescriptorSize40.DeviceDescriptorSize40Parameters.getDescriptorTotalSize()));

				return aDeviceDescriptor;

			case UFS_VERSION_22_31_40_OR_LATER:
				aDeviceDescriptor = new UfsDeviceDescriptorSize59(
						Arrays.copyOfRange(pRawUfsInfo,
								0,
								UfsDeviceDescriptorSize59.DeviceDescriptorSize59Parameters.getDescriptorTotalSize()));

				return aDeviceDescriptor;

			default:
				throw new IllegalArgumentException("Unknown device descriptor size.");
		}
	}

	private List<UfsUnitDescriptor> createUnitDescriptors(byte[] pRawUfsInfo) {
		List<UfsUnitDescriptor> vUnitDescriptorList;

		// A LUN count of zero yields an empty list.
		int vNbrOfLuns = aDeviceDescriptor.getNbrOfLuns();
		vUnitDescriptorList = new ArrayList<UfsUnitDescriptor>(vNbrOfLuns);

		for (int vLunNo = 0; vLunNo < vNbrOfLuns; vLunNo++) {
			vUnitDescriptorList.add(createUnitDescriptor(pRawUfsInfo, vLunNo));
		}

		return vUnitDescriptorList;
	}

	/**
	 * Reads the version again from the first byte, so the unit layout always matches the device
	 * layout.
	 */
	private UfsUnitDescriptor createUnitDescriptor(byte[] pRawUfsInfo, int pLunNo) {
		switch (getUfsVersion(pRawUfsInfo)) {
			case UFS_VERSION_20_21_30:
				// With device size D and unit size U, LUN 2 spans bytes D+2U up to D+3U,
				// exclusive. A range past the end of the array is zero-padded, and a start beyond
				// the array length throws.
				int vFrom = aDeviceDescriptor.getSize() + (pLunNo * UfsUnitDescriptorSize23.UnitDescriptorSize23Parameters.getDescriptorTotalSize());
				int vTo = aDeviceDescriptor.getSize() + ((pLunNo + 1) * UfsUnitDescriptorSize23.UnitDescriptorSize23Parameters.getDescriptorTotalSize());

				return new UfsUnitDescriptorSize23(
						Arrays.copyOfRange(pRawUfsInfo,
								vFrom,
								vTo));

			case UFS_VERSION_22_31_40_OR_LATER:
				vFrom = aDeviceDescriptor.getSize() + (pLunNo * UfsUnitDescriptorSize2D.UnitDescriptorSize2DParameters.getDescriptorTotalSize());
				vTo = aDeviceDescriptor.getSize() + ((pLunNo + 1) * UfsUnitDescriptorSize2D.UnitDescriptorSize2DParameters.getDescriptorTotalSize());

				return new UfsUnitDescriptorSize2D(
						Arrays.copyOfRange(pRawUfsInfo,
								vFrom,
								vTo));

			default:
				throw new IllegalArgumentException("Unknown UFS version.");
		}
	}

	private static UFS_VERSIONS getUfsVersion(byte[] pRawUfsInfo) {
		// The first byte holds the device descriptor length
		switch (Byte.toUnsignedInt(pRawUfsInfo[0])) {
			case 64:
				return UFS_VERSIONS.UFS_VERSION_20_21_30;

			case 89:
				return UFS_VERSIONS.UFS_VERSION_22_31_40_OR_LATER;

			default:
				throw new IllegalArgumentException("Unknown device descriptor size. No support for this UFS version.");
		}
	}
}

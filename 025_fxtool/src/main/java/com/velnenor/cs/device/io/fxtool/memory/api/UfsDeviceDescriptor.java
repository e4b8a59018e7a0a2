package com.velnenor.cs.device.io.fxtool.memory.api;

/**
 * Represents a UFS device descriptor.
 *
 */
public interface UfsDeviceDescriptor {

	/**
	 * Descriptor length in bytes, used as the offset where the unit descriptors start.
	 */
	int getSize();

	/**
	 * Number of unit descriptors the factory reads after this descriptor.
	 */
	int getNbrOfLuns();

	String getVersion();

}

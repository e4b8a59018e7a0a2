/*
 * Base for memory configurations: holds the raw memory device info string, returned unchanged by
 * getMemoryDeviceInfo, plus 1024-based size constants for subclasses.
 */
package com.velnenor.cs.device.io.fxtool.memory;

import com.velnenor.cs.device.io.fxtool.memory.api.MemoryConfiguration;

import java.io.IOException;

public abstract class AbstractMemoryConfiguration implements MemoryConfiguration {

	/**
	 * Subclasses assign this; until then it is null.
	 */
	protected String aMemoryDeviceInfo;

	protected static final long ONE_KB_IN_BYTES = 1024;

	protected static final long ONE_MB_IN_BYTES = ONE_KB_IN_BYTES * 1024;

	protected static final long ONE_GB_IN_BYTES = ONE_MB_IN_BYTES * 1024;

	@Override
	public String getMemoryDeviceInfo() throws IOException {
		return aMemoryDeviceInfo;
	}
}

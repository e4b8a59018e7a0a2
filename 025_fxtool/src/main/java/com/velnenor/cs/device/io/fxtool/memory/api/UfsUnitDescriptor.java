package com.velnenor.cs.device.io.fxtool.memory.api;

import java.util.Optional;

/**
 * Represents a UFS unit descriptor.
 *
 */
public interface UfsUnitDescriptor {

	/**
	 *
	 * @return The unit index
	 */
	Optional<Integer> getUnitIndex();

	/**
	 * Size of the logical unit in string form.
	 */
	String getLunSize();

}

package com.velnenor.cs.device.io.fxtool.memory.api;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;

import java.io.IOException;
import java.util.List;

/**
 * Each memory type behind this interface reads its partition data and judges sizes in its own way,
 * so callers pick one through MemoryConfigurationFactory.
 */
public interface MemoryConfiguration {
	/**
	 * Provides the raw memory device information read from the device.
	 *
	 * @return the memory device information
	 * @throws IOException if communication error occurs with device
	 */
	String getMemoryDeviceInfo() throws IOException;

	/**
	 * Fetches data from device regarding partition configuration in memory.
	 * <p>
	 * Memory partition config in devices with different types of memories setups are gathered in
	 * different ways!
	 *
	 * @return a list with the memory config data presented as untouched data in plain lines.
	 * @throws IOException if communication error occurs with device
	 */
	List<String> getPartitionInfoData(FxToolChannel pChannel) throws IOException;

	/**
	 * Evaluates if pSize match the flash memory capacity. No transformation of pSize is done during
	 * check. The method is supposed to be called when starting flashing a partition image to the
	 * device. If the size wanted to evaluate does not contain any field notation (KB, MB or GB),
	 * for example only "256", this method will always return false. Only sizes of "normal" multiples
	 * of KB, MB or GB are accepted.
	 *
	 * @param pSize String with a size, normally presented as <SIZE><FIELD_NOTATION> (4KB)
	 * @return true if pSize match the detected flash memory size
	 */
	boolean matchSize(String pSize);

	/**
	 * Provides an inclusion checker which can be used to check for mandatory and forbidden
	 * partitions.
	 *
	 * @return a checker
	 */
	PartitionImageInclusionChecker getChecker();

	/**
	 * Rounds off memory size to nearest "multiple of GB" above. Useful if you want to know/present
	 * flash memory capacity in a human readable way to other readers.
	 * <p/>
	 * Example: memory size is 16627146752=15.484GB rounds off to 16GB.
	 *
	 * @return memory size rounded off in number of bytes
	 */
	String getHumanReadableFlashMemorySize();
}

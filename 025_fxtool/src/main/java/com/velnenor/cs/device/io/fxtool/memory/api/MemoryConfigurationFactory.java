package com.velnenor.cs.device.io.fxtool.memory.api;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.memory.emmc.EmmcMemoryConfiguration;
import com.velnenor.cs.device.io.fxtool.memory.ufs.UfsMemoryConfiguration;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;

import java.io.IOException;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Factory for creating memory configuration instances
 *
 */
public final class MemoryConfigurationFactory {

	/**
	 * Logs which memory type was detected so the chosen configuration shows in the log.
	 */
	private static final LoggerInterface aLogger = LoggingHandler.createLogger();

	private MemoryConfigurationFactory() {
	}

	/**
	 * Creates an instance of configuration reader matching the type of memory detected from
	 * connected device.
	 *
	 * @param pChannel the channel to the connected device
	 * @return An {@link MemoryConfiguration} implementation specific for memory configuration on the device.
	 * @throws IOException if errors occurs during communication with the device
	 */
	public static MemoryConfiguration getMemoryConfiguration(FxToolChannel pChannel) throws IOException {
		// A null channel is rejected before any device query.
		if (pChannel == null) {
			throw new IllegalArgumentException("Channel cannot be null");
		}

		// Both identifiers are read before deciding, so a device reporting both UFS and eMMC info
		// can be refused instead of silently picking one.
		Optional<String> vUfsMemoryDeviceInfo = pChannel.getSystemIdentifierValue(FxToolSession.SystemIdentifier.UFS_INFO, false);
		Optional<String> vEmmcMemoryDeviceInfo = pChannel.getSystemIdentifierValue(FxToolSession.SystemIdentifier.EMMC_INFO, false);

		// An identifier that is present but empty counts as absent.
		if ((vUfsMemoryDeviceInfo.isPresent()) && (!vUfsMemoryDeviceInfo.get().isEmpty())) {
			if ((vEmmcMemoryDeviceInfo.isPresent()) && (!vEmmcMemoryDeviceInfo.get().isEmpty())) {
				throw new IllegalArgumentException("This device claims to have both UFS and eMMC memory. Not supported!");
			}

			aLogger.info("UFS memory detected");

			return new UfsMemoryConfiguration(vUfsMemoryDeviceInfo.get(), pChannel);

		} else if ((vEmmcMemoryDeviceInfo.isPresent()) && (!vEmmcMemoryDeviceInfo.get().isEmpty())) {
			aLogger.info("eMMC memory detected");

			return new EmmcMemoryConfiguration(vEmmcMemoryDeviceInfo.get(), pChannel);

		} else {
			// Thrown both when neither identifier is present and when both are empty.
			throw new IllegalArgumentException("Unknown memory type, or failed to read memory type");
		}
	}

	/**
	 * Get a LUN-number from a partition file name if the name contains a LUN-number. The "lun"
	 * prefix is matched case-insensitively and is followed by an integer, for example LUN3 or lun3.
	 *
	 * @param pPartitionFileName The name of the partition file to find LUN number in
	 * @return The LUN-number if found as a String containing an integer
	 */
	public static Optional<String> getLun(String pPartitionFileName) {
		if (pPartitionFileName == null) {
			return Optional.empty();
		}

		// Only the first match counts, so "lun2_lun5" gives "2".
		Pattern vPattern = Pattern.compile("(?i)lun(\\d+)");
		Matcher vMatcher = vPattern.matcher(pPartitionFileName);

		if (vMatcher.find()) {
			return Optional.ofNullable(vMatcher.group(1));
		} else {
			return Optional.empty();
		}
	}

	/**
	 * Get a size from a partition file name if the name contains an underscore followed by at
	 * least four digits. For example _5129 is accepted, while _512 is not.
	 *
	 * @param pPartitionFileName The name of the partition file to find a size in
	 * @return The size if found as a String containing an integer
	 */
	public static Optional<String> getSize(String pPartitionFileName) {
		if (pPartitionFileName == null) {
			return Optional.empty();
		}

		// Four or more digits are required so short numbers in a name are not read as a size;
		// "_4096" gives "4096", "_512" gives nothing.
		Pattern vPattern = Pattern.compile("_(\\d{4,})");
		Matcher vMatcher = vPattern.matcher(pPartitionFileName);

		if (vMatcher.find()) {
			return Optional.ofNullable(vMatcher.group(1));
		} else {
			return Optional.empty();
		}
	}
}

/*
 * Reads the connected device's storage description once, at construction, through an FxToolChannel
 * and keeps it for later queries. The constructor checks UFS before eMMC. For UFS it parses the
 * loader's UFSINFO block into a UfsInfo and gathers partition lines from every LUN that block
 * reports. For eMMC it reads LUN 0 only. The getters then answer from this stored state, and LUN
 * sizes are computed from the UFS unit descriptors.
 */
package com.velnenor.cs.device.io.fxtool;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.ufs.UfsInfo;
import com.velnenor.cs.device.io.fxtool.ufs.UfsUnitDescriptor;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * This class provides access to memory configuration parsed from the current device
 *
 */
public class MemoryConfig {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final long BASE_OF_TWO = 2L;
    private static final long ONE_KB = 1024L;

    private String aMemoryDeviceInfo;
    private UfsInfo aUfsInfo;

    /**
     * Partition lines from every LUN read, appended in LUN order; only the constructor fills this
     * list.
     */
    private List<String> aPartititionInfoData = new ArrayList<>();

    /**
     * Constructor parsing and creating relevant memory configuration objects from the current device
     *
     * @param channel the channel of the device
     * @throws IOException
     */
    public MemoryConfig(final FxToolChannel channel) throws IOException {
        if (channel == null) {
            String exceptionMessage = "Channel cannot be null";
            throw new IllegalArgumentException(exceptionMessage);
        }

        // Both identifiers are fetched with canBeCached false before either is checked. An empty
        // string counts the same as an absent value, and if both are usable, UFS wins.
        final Optional<String> ufsInfo = channel.getSystemIdentifierValue(FxToolSession.SystemIdentifier.UFS_INFO,
                false);
        final Optional<String> emmcInfo = channel.getSystemIdentifierValue(FxToolSession.SystemIdentifier.EMMC_INFO,
                false);
        if (ufsInfo.isPresent() && !ufsInfo.get().isEmpty()) {
            aLogger.info("UFS memory detected");
            aMemoryDeviceInfo = ufsInfo.get();
            readUfsPartitionData(channel);
        } else if (emmcInfo.isPresent() && !emmcInfo.get().isEmpty()) {
            aLogger.info("eMMC memory detected");
            aMemoryDeviceInfo = emmcInfo.get();
            readEmmcPartitionData(channel);
        } else {
            throw new IOException("Unknown memory type, or failed to read memory type");
        }
    }

    private void readUfsPartitionData(FxToolChannel genericChannel) throws IOException {
        // The raw loader reply is parsed by UfsInfo, whose LUN count bounds the loop below.
        byte[] ufsInfoRawData = genericChannel.getLoaderInfo("TYPE=\"UFSINFO\";");

        aUfsInfo = new UfsInfo(ufsInfoRawData);

        // Each loop index from 0 to count-1 is cast to byte, so every LUN is requested as a single
        // byte.
        for (int i = 0; i < aUfsInfo.getNumberOfLuns(); i++) {
            aPartititionInfoData.addAll(genericChannel.getPartitionInfoData((byte)i));
        }
    }

    private void readEmmcPartitionData(FxToolChannel genericChannel) throws IOException {
        // Only LUN 0 is queried for eMMC, and aUfsInfo stays unset on this path.
        aPartititionInfoData.addAll(genericChannel.getPartitionInfoData((byte)0));
    }

    /**
     * Returns the unit's size in KB as a decimal string, or null when either descriptor value is
     * missing. Example: exponent 12 gives 4096-byte blocks, and 1000 blocks then give 4096000 /
     * 1024 = 4000.
     */
    private static String getLunSize(UfsUnitDescriptor unitDescriptor) {
        String lunSize = null;

        Optional<Byte> logicalBlockSize = unitDescriptor
                .getValue(UfsUnitDescriptor.UnitDescriptorParameters.bLogicalBlockSize)
                .map(bytes -> bytes[0]);
        // The count bytes are read as a big-endian long, which is ByteBuffer's default order.
        Optional<Long> logicalBlockCount = unitDescriptor
                .getValue(UfsUnitDescriptor.UnitDescriptorParameters.qLogicalBlockCount)
                .map(longBytes -> ByteBuffer.wrap(longBytes).getLong());

        if (logicalBlockSize.isPresent() && logicalBlockCount.isPresent()) {
            // Block size is stored as a power-of-two exponent
            long logicalBlockSizeKb = (long)Math.pow(BASE_OF_TWO, logicalBlockSize.get());
            lunSize = Long.toString((logicalBlockSizeKb * logicalBlockCount.get()) / ONE_KB);
        }

        return lunSize;
    }

    /**
     * @return user-friendly string with the UFS/eMMC memory info
     * @throws IOException
     */
    public String getMemoryDeviceInfo() throws IOException {
        return aMemoryDeviceInfo;
    }

    /**
     * @return a list of the partition information data
     * @throws IOException
     */
    public List<String> getPartitionInfoData() throws IOException {
        // Returns a copy, so callers cannot alter the stored list.
        return new ArrayList<String>(aPartititionInfoData);
    }

    /**
     * Get the size in KB of the device's partition by its associated logical unit number (LUN)
     *
     * @param logicalUnitNumber
     * @return
     * @throws IOException
     */
    public String getLunSize(String logicalUnitNumber) throws IOException {
        // Compares the requested LUN with each descriptor's bUnitIndex written as a signed decimal
        // byte, so "3" matches index 3 but "03" does not. The first match wins, and null means no
        // descriptor matched.
        for (UfsUnitDescriptor unitDescriptor : aUfsInfo.getUnitDescriptors()) {
            Optional<Byte> unitIndex = unitDescriptor
                    .getValue(UfsUnitDescriptor.UnitDescriptorParameters.bUnitIndex)
                    .map(bytes -> bytes[0]);

            if (unitIndex.isPresent() && unitIndex.get().toString().equalsIgnoreCase(logicalUnitNumber)) {
                return getLunSize(unitDescriptor);
            }
        }
        return null;
    }
}

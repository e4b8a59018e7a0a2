/*
 * Builds the UFS memory view of a device by fetching UFSINFO over the channel once, in the
 * constructor, and keeping the parsed UfsInfo for every later call. The LUN count from that data
 * decides how many LUNs have their partition info read and how many images the inclusion checker
 * expects. Per-LUN sizes drive the file-name size check, and the summed size gives the estimated
 * chip size.
 */
package com.velnenor.cs.device.io.fxtool.memory.ufs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.memory.AbstractMemoryConfiguration;
import com.velnenor.cs.device.io.fxtool.memory.api.MemoryConfigurationFactory;
import com.velnenor.cs.device.io.fxtool.memory.api.PartitionImageInclusionChecker;
import com.velnenor.cs.device.io.fxtool.memory.tools.MathTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * UFS specific representation of the memory configuration interface layer.
 */
public class UfsMemoryConfiguration extends AbstractMemoryConfiguration {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Reference to the UfsInfo.
     */
    private UfsInfo aUfsInfo;

    /**
     * Creates an instance of UfsMemoryConfiguration.
     * Action: Read data from UFSINFO.
     *
     * @param pMemoryDeviceInfo The device memory info.
     * @param pChannel The channel to the device.
     * @throws IOException If UFSINFO could not be obtained from device.
     */
    public UfsMemoryConfiguration(final String pMemoryDeviceInfo, FxToolChannel pChannel) throws IOException {
        aMemoryDeviceInfo = pMemoryDeviceInfo;

        // Any IOException from the loader query propagates, so no instance exists without UFSINFO
        // data.
        aUfsInfo = new UfsInfo(pChannel.getLoaderInfo("TYPE=\"UFSINFO\";"));
    }

    @Override
    public List<String> getPartitionInfoData(FxToolChannel pChannel) throws IOException {
        List<String> vPartitionInfoData = new ArrayList<>();

        // LUN indices run from 0 to count minus 1, each cast to a byte. Results are concatenated
        // in LUN order.
        for (int i = 0; i < aUfsInfo.getNumberOfLuns(); i++) {
            vPartitionInfoData.addAll(pChannel.getPartitionInfoData((byte) i));
        }

        return vPartitionInfoData;
    }

    @Override
    public boolean matchSize(String pPartitionFilename) {
        Optional<String> vLunIndex = MemoryConfigurationFactory.getLun(pPartitionFilename);
        Optional<String> vLunSizeInFile = MemoryConfigurationFactory.getSize(pPartitionFilename);

        // A file name that lacks either a LUN index or a size is not checked at all and is
        // accepted below.
        if (vLunIndex.isPresent() && vLunSizeInFile.isPresent()) {
            String vLunSizeInDevice = aUfsInfo.getLunSize(vLunIndex.get());
            aLogger.debug("\tDevice LUN" + vLunIndex.get() + " size: " + vLunSizeInDevice + " kB");
            aLogger.debug("\tFile   LUN" + vLunIndex.get() + " size: " + vLunSizeInFile.get() + " kB");
            // Sizes are compared as strings, ignoring case. If the device has no LUN with that
            // index, getLunSize returns null, the comparison is false, and the file is rejected.
            if (!vLunSizeInFile.get().equalsIgnoreCase(vLunSizeInDevice)) {
                aLogger.info("\t" + pPartitionFilename + " does not match the memory size. "
                        + "Size of LUN" + vLunIndex.get() + " in device is: "
                        + vLunSizeInDevice + " kB");
                return false;
            }
        }

        aLogger.debug("\t" + pPartitionFilename + " accepted");
        return true;
    }

    @Override
    public PartitionImageInclusionChecker getChecker() {
        UfsPartitionImageInclusionChecker vChecker = new UfsPartitionImageInclusionChecker();
        // setNbrOfLuns throws IllegalArgumentException when the device reports fewer than 3 LUNs,
        // so this call can fail.
        vChecker.setNbrOfLuns(aUfsInfo.getNumberOfLuns());
        return vChecker;
    }

    @Override
    public String getHumanReadableFlashMemorySize() {
        // 1024L makes the whole product a long. For 128 GB the result is 2^37 bytes, which would
        // overflow int arithmetic.
        return MathTools.humanReadableByteCountBin(
                aUfsInfo.getTotalEstimatedMemorySizeGb() * 1024L * 1024 * 1024
        );
    }
}

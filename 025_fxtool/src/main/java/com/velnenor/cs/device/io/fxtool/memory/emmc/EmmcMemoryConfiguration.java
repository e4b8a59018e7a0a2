/*
 * Connects eMMC memory handling to a device channel. At construction it fetches the Extended CSD
 * data as EMMCINFO loader info and keeps the resulting EmmcInfo. Size matching and size formatting
 * both read that object's power-of-two GiB estimate. Partition image checks are handed to a
 * checker that allows exactly one image.
 */
package com.velnenor.cs.device.io.fxtool.memory.emmc;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.memory.AbstractMemoryConfiguration;
import com.velnenor.cs.device.io.fxtool.memory.api.MemoryConfigurationFactory;
import com.velnenor.cs.device.io.fxtool.memory.api.PartitionImageInclusionChecker;
import com.velnenor.cs.device.io.fxtool.memory.tools.MathTools;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

/**
 * MemoryConfiguration for eMMC.
 */
public class EmmcMemoryConfiguration extends AbstractMemoryConfiguration {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private EmmcInfo aEmmcInfo;

    public EmmcMemoryConfiguration(String pMemoryDeviceInfo, FxToolChannel pChannel) throws IOException {
        aMemoryDeviceInfo = pMemoryDeviceInfo;
        // Throws IllegalArgumentException from ExtendedCSDRegister if the returned data is null or
        // not 512 bytes long, or if its sector size byte holds a value other than 0 or 1.
        aEmmcInfo = new EmmcInfo(pChannel.getLoaderInfo("TYPE=\"EMMCINFO\";"));
    }

    @Override
    public List<String> getPartitionInfoData(FxToolChannel pChannel) throws IOException {
        return pChannel.getPartitionInfoData((byte) 0);
    }

    @Override
    public boolean matchSize(String pPartitionFilename) {

        // A file name that yields no size is accepted without any comparison.
        Optional<String> vTotalMemorySizeInFile = MemoryConfigurationFactory.getSize(pPartitionFilename);

        if (vTotalMemorySizeInFile.isPresent()) {
            // The size string is read as KiB and can throw NumberFormatException if it is not
            // numeric. For example, 3000000 becomes 3,072,000,000 bytes, about 2.86 GiB, which
            // rounds up to 4 and must equal the device estimate exactly.
            int vTotalMemorySizeGBInFile = MathTools.getNearestHigherPowerOfTwoInGiga(Double
                    .parseDouble(vTotalMemorySizeInFile.get()) * MathTools.ONE_KB);

            int vTotalMemorySizeInDevice = aEmmcInfo.getTotalEstimatedMemorySizeGb();

            if (vTotalMemorySizeGBInFile != vTotalMemorySizeInDevice) {
                aLogger.info(pPartitionFilename + " does not match the memory size. Size in device is: "
                        + vTotalMemorySizeInDevice + " GB");
                return false;
            }
        }
        aLogger.debug(pPartitionFilename + " accepted");
        return true;
    }

    @Override
    public PartitionImageInclusionChecker getChecker() {
        return new EmmcPartitionImageInclusionChecker();
    }

    @Override
    public String getHumanReadableFlashMemorySize() {
        // The cast makes the product long, so an estimate of 4 becomes 4,294,967,296 bytes without
        // int overflow.
        return MathTools.humanReadableByteCountBin(aEmmcInfo.getTotalEstimatedMemorySizeGb() * (long)MathTools.ONE_GB);
    }
}

package com.velnenor.cs.device.io.fxtool.memory.emmc;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.memory.tools.MathTools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

public class EmmcInfo {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final ExtendedCSDRegister aExtendedCSDRegister;

    public EmmcInfo(byte[] pRawEmmcInfoData) {
        aExtendedCSDRegister = new ExtendedCSDRegister(pRawEmmcInfoData);
        // This call reads the register right after it is built, so a reserved sector size value
        // makes construction fail here.
        aLogger.info("EMMCINFO updated from device. Estimated eMMC memory size: " + getTotalEstimatedMemorySizeGb() + " GB");
    }

    /**
     * Estimate the total eMMC memory size from the Extended CSD Register, else return 0 if the sector size or
     * sector count is not available.
     *
     * @return The estimated memory size in unit Gibibytes.
     */
    final int getTotalEstimatedMemorySizeGb() {

        Optional<Integer> vDataSectorSize = aExtendedCSDRegister.getDataSectorSize();
        // SEC_COUNT is stored least significant byte first; the int may come out negative, so it
        // is widened with Integer.toUnsignedLong below to keep counts above 2^31 intact.
        Optional<Integer> vSectorCount = aExtendedCSDRegister.getSectorCount().map(pValue -> ByteBuffer.wrap(pValue).order(ByteOrder.LITTLE_ENDIAN).getInt());

        if (vDataSectorSize.isPresent() && vSectorCount.isPresent()) {
            // The product is taken in double to avoid int overflow, then rounded up to a power of
            // two. Example: 512 * 61071360 sectors is about 29.1 GiB, reported as 32.
            return MathTools.getNearestHigherPowerOfTwoInGiga((double)vDataSectorSize.get() * Integer.toUnsignedLong(vSectorCount.get()));
        }

        return 0;
    }
}

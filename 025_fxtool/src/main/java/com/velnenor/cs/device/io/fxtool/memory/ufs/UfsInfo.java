package com.velnenor.cs.device.io.fxtool.memory.ufs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.memory.api.UfsDescriptorFactory;
import com.velnenor.cs.device.io.fxtool.memory.api.UfsUnitDescriptor;
import com.velnenor.cs.device.io.fxtool.memory.tools.MathTools;

import java.util.List;
import java.util.Optional;

/**
 * Provides ufs related information from the device that can be used by fxtool
 */
public class UfsInfo {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private List<UfsUnitDescriptor> aUnitDescriptorList;

    /**
     * Creates an object containing UFS information read from the device,
     * including the unit descriptor of each LUN.
     *
     * @param pRawUfsInfoData byte array containing information from the device
     */
    public UfsInfo(final byte[] pRawUfsInfoData) {
        // The factory parses the raw data. Only the unit descriptor list is kept, and the LUN
        // count is its size.
        UfsDescriptorFactory vFactory = UfsDescriptorFactory.getUfsDescriptorFactory(pRawUfsInfoData);
        aUnitDescriptorList = vFactory.getUnitDescriptorList();

        aLogger.info("UFSINFO updated from device. "
                + "Estimated Ufs memory size: "
                + getTotalEstimatedMemorySizeGb()
                + " GB");
    }

    public int getNumberOfLuns() {
        return aUnitDescriptorList.size();
    }

    /**
     * Matches the unit index as a decimal string, case-insensitively. Returns null when no
     * descriptor has that index or none has an index.
     */
    public String getLunSize(String pIndex) {
        for (UfsUnitDescriptor vUnitDescriptor : aUnitDescriptorList) {
            Optional<Integer> vIndex = vUnitDescriptor.getUnitIndex();

            if (vIndex.isPresent() && String.valueOf(vIndex.get()).equalsIgnoreCase(pIndex)) {
                return String.valueOf(vUnitDescriptor.getLunSize());
            }
        }
        return null;
    }

    /**
     * Estimate the physical memory chip size based on known LUN sizes.
     *
     * @return Estimated integer value for memory chip size in Gigabytes.
     */
    final int getTotalEstimatedMemorySizeGb() {
        // LUN sizes are parsed as decimal strings, and a null size counts as 0. A non-numeric size
        // throws NumberFormatException from Double.parseDouble, including during construction,
        // where this runs for the log message.
        double vTotKnownLunSize = 0;
        for (UfsUnitDescriptor vUnitDescriptor : aUnitDescriptorList) {
            String vLunSize = vUnitDescriptor.getLunSize();
            vTotKnownLunSize += Double.parseDouble(vLunSize == null ? "0" : vLunSize);
        }
        // The summed size is scaled by 1024 before it is rounded up by the power-of-two helper.
        return  MathTools.getNearestHigherPowerOfTwoInGiga(vTotKnownLunSize * 1024.0);
    }
}

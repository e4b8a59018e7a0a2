package com.velnenor.cs.device.io.fxtool.memory.emmc;

import com.velnenor.cs.device.io.fxtool.memory.api.PartitionImageInclusionChecker;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.util.List;

/**
 * Checker for eMMC that verifies that only one image is added to the partitionList.
 */
public class EmmcPartitionImageInclusionChecker implements PartitionImageInclusionChecker {

    /**
     * Make a full check over the list of included partition images.
     * There are requirements on either the amount of included partitions or on the relation
     * between them. This check will throw an exception with information about why a check failed.
     *
     * @param pIncludedPartitionImages
     *            List of added partition image files.
     * @throws ServiceMisconfiguredException
     *             If the check of included partition images list fails.
     */
    @Override
    public void checkInclusions(List<String> pIncludedPartitionImages) throws ServiceMisconfiguredException {
        // Exactly one image must be included; an empty list and a list of two or more both throw,
        // each with its own message.
        if (pIncludedPartitionImages.isEmpty()) {
            throw new ServiceMisconfiguredException(
                    "EmmcPartitionImageInclusionChecker: No partition image file included.");
        }
        if (pIncludedPartitionImages.size() > 1) {
            throw new ServiceMisconfiguredException(
                    "EmmcPartitionImageInclusionChecker: More than one partition image file included.");
        }
    }
}

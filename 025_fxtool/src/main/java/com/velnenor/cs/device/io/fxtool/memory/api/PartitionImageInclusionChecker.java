package com.velnenor.cs.device.io.fxtool.memory.api;

import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.util.List;

/**
 * Implementations throw instead of returning a result, so a bad image set stops the caller.
 */
@FunctionalInterface
public interface PartitionImageInclusionChecker {

	/**
	 * Evaluates if pPartitions contain any na images. Do not add partition names which does not
	 * have a corresponding image file!
	 *
	 * @param pPartitions the names of the partitions
	 * @throws ServiceMisconfiguredException if correct partition image files are not used
	 */
	void checkInclusions(List<String> pPartitions) throws ServiceMisconfiguredException;

}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250r2;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm8250.FXTSM8250FileToPartitionMapper;

/**
 * Maps the file names of the SM8250R2 platform to its partitions: the map of the SM8250 platform,
 * which it revises.
 */
public class FXTSM8250R2FileToPartitionMapper extends FXTSM8250FileToPartitionMapper {
}

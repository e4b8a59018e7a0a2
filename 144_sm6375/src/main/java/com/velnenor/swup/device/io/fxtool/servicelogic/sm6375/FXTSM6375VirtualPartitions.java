package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.cs.device.io.fxtool.VirtualPartitions;

/**
 * The virtual partitions of the SM6375 platform, that its files may be sent to besides the
 * partitions the device reports. The platform names none of its own, so it has the default of
 * {@link VirtualPartitions}: none.
 */
class FXTSM6375VirtualPartitions implements VirtualPartitions {
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm6375.FXTSM6375SetUSBCharging;

/**
 * The USB charging service (enable and disable) of the SM8250 platform: the SM6375 one, as it takes
 * no partition step of a platform.
 */
class FXTSM8250SetUSBCharging extends FXTSM6375SetUSBCharging {
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm6375.FXTSM6375SetUSBCharging;

/**
 * The USB charging service (enable and disable) of the SDM845 platform: the SM6375 one, as it takes
 * no partition step of a platform.
 */
class FXTSDM845SetUSBCharging extends FXTSM6375SetUSBCharging {
}

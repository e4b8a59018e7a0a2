package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm6375.FXTSM6375WaterLevelAdjustmentAngleReset;

/**
 * The water level adjustment angle reset of the SM8250 platform: the SM6375 one, as it takes no
 * partition step of a platform.
 */
class FXTSM8250WaterLevelAdjustmentAngleReset extends FXTSM6375WaterLevelAdjustmentAngleReset {
}

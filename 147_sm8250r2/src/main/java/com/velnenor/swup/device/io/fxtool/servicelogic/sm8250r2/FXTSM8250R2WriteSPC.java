package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250r2;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm6375.FXTSM6375WriteSPC;

/**
 * The SPC write of the SM8250R2 platform: the SM6375 one, as it takes no partition step of a
 * platform.
 */
class FXTSM8250R2WriteSPC extends FXTSM6375WriteSPC {
}

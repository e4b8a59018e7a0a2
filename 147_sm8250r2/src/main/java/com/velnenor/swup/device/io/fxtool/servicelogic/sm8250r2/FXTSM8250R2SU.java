package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250r2;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm6375.FXTSM6375SU;

/**
 * The software update of the SM8250R2 platform: the SM6375 one, as the platform, like the SM6375,
 * flashes no FSP (see its customization).
 */
class FXTSM8250R2SU extends FXTSM6375SU {
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250r2;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm6375.FXTSM6375RefurbishTPU;

/**
 * The refurbish service with theft protection unlock of the SM8250R2 platform: the SM6375 one, as
 * the platform, like the SM6375, flashes no FSP (see its customization).
 */
class FXTSM8250R2RefurbishTPU extends FXTSM6375RefurbishTPU {
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250r2;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm8250.FXTSM8250OETS;

/**
 * The online embedded test software service of the SM8250R2 platform: the SM8250 one, the platform
 * it revises.
 */
class FXTSM8250R2OETS extends FXTSM8250OETS {
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250r2;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm8250.FXTSM8250ETS;

/**
 * The embedded test software service of the SM8250R2 platform: the SM8250 one, the platform it
 * revises.
 */
class FXTSM8250R2ETS extends FXTSM8250ETS {
}

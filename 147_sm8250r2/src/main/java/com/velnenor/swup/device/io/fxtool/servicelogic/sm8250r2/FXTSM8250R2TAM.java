package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250r2;

import com.velnenor.swup.device.io.fxtool.servicelogic.sdm630.FXTSDM630TAM;

/**
 * The type approval mode service (enable and disable) of the SM8250R2 platform: the SDM630 one, as
 * it takes no partition step of a platform.
 */
class FXTSM8250R2TAM extends FXTSDM630TAM {
}

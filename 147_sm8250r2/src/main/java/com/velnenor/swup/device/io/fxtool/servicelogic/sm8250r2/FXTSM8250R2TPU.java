package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250r2;

import com.velnenor.swup.device.io.fxtool.servicelogic.sdm630.FXTSDM630TPU;

/**
 * The theft protection unlock of the SM8250R2 platform: the SDM630 one, as it takes no partition
 * step of a platform.
 */
class FXTSM8250R2TPU extends FXTSDM630TPU {
}

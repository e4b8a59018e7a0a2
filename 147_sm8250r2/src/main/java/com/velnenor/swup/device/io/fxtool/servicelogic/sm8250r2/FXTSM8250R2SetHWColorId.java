package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250r2;

import com.velnenor.swup.device.io.fxtool.servicelogic.sdm630.FXTSDM630SetHWColorId;

/**
 * The hardware color ID service of the SM8250R2 platform: the SDM630 one, as it takes no partition
 * step of a platform.
 */
class FXTSM8250R2SetHWColorId extends FXTSDM630SetHWColorId {
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

import com.velnenor.swup.device.io.fxtool.servicelogic.sdm630.FXTSDM630SetHWColorId;

/**
 * The hardware color ID service of the SM8250 platform: the SDM630 one, as it takes no partition
 * step of a platform.
 */
class FXTSM8250SetHWColorId extends FXTSDM630SetHWColorId {
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

import com.velnenor.swup.device.io.fxtool.servicelogic.sdm630.FXTSDM630SetHWColorId;

/**
 * The hardware color ID service of the SM4350 platform: the SDM630 one, as it takes no partition
 * step of a platform.
 */
class FXTSM4350SetHWColorId extends FXTSDM630SetHWColorId {
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

import com.velnenor.swup.device.io.fxtool.servicelogic.sdm630.FXTSDM630TPU;

/**
 * The theft protection unlock of the SM4350 platform: the SDM630 one, as it takes no partition step
 * of a platform.
 */
class FXTSM4350TPU extends FXTSDM630TPU {
}

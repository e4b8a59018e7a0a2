package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm6375.FXTSM6375SU;

/**
 * The software update of the SM4350 platform: the SM6375 one, as the two platforms share their
 * partition map and flashing steps.
 */
class FXTSM4350SU extends FXTSM6375SU {
}

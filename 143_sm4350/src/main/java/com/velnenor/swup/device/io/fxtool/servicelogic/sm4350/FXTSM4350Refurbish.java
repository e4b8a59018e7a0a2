package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm6375.FXTSM6375Refurbish;

/**
 * The refurbish service of the SM4350 platform: the SM6375 one, as the two platforms share their
 * partition map and flashing steps.
 */
class FXTSM4350Refurbish extends FXTSM6375Refurbish {
}

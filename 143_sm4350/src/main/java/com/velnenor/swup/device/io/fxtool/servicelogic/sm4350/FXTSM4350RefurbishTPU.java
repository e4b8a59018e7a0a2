package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm6375.FXTSM6375RefurbishTPU;

/**
 * The refurbish service with theft protection unlock of the SM4350 platform: the SM6375 one, as the
 * two platforms share their partition map and flashing steps.
 */
class FXTSM4350RefurbishTPU extends FXTSM6375RefurbishTPU {
}

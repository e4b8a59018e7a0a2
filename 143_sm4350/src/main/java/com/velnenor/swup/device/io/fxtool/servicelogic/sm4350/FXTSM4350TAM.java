package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

import com.velnenor.swup.device.io.fxtool.servicelogic.sdm630.FXTSDM630TAM;

/**
 * The type approval mode service (enable and disable) of the SM4350 platform: the SDM630 one, as it
 * takes no partition step of a platform.
 */
class FXTSM4350TAM extends FXTSDM630TAM {
}

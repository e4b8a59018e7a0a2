package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.swup.device.io.fxtool.servicelogic.sdm630.FXTSDM630TPU;

/**
 * The theft protection unlock of the SM6375 platform: the SDM630 one, as it takes no partition step
 * of a platform.
 */
class FXTSM6375TPU extends FXTSDM630TPU {
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import com.velnenor.swup.device.io.fxtool.servicelogic.sdm630.FXTSDM630TPU;

/**
 * The theft protection unlock of the SDM845 platform: the SDM630 one, whose service logic the
 * SDM845 platform shares.
 */
class FXTSDM845TPU extends FXTSDM630TPU {
}

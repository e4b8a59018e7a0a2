package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

import com.velnenor.swup.device.io.fxtool.servicelogic.sdm630.FXTSDM630SUCE;

/**
 * The software update that erases the content of the SM8250 platform: the SDM630 one, which flashes
 * the FSP beside the application software, as every SM8250 flashing service does.
 */
class FXTSM8250SUCE extends FXTSDM630SUCE {
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.swup.device.io.fxtool.servicelogic.sdm630.FXTSDM630SetHWColorId;

/**
 * The hardware color ID service of the SM6375 platform: the SDM630 one, as it takes no partition
 * step of a platform.
 */
class FXTSM6375SetHWColorId extends FXTSDM630SetHWColorId {
}

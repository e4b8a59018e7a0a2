package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm6375.FXTSM6375ServiceMenuDisable;

/**
 * The service menu disable of the SM4350 platform: the SM6375 one, as it takes no partition step of
 * a platform.
 */
class FXTSM4350ServiceMenuDisable extends FXTSM6375ServiceMenuDisable {
}

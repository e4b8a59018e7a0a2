package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm6375.FXTSM6375PlatformIdentificator;

/**
 * Reads the platform specific identifiers of the SM4350 platform: those of the SM6375 platform,
 * whose partition map and service logics it shares.
 */
public class FXTSM4350PlatformIdentificator extends FXTSM6375PlatformIdentificator {
}

package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250r2;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm8250.FXTSM8250PlatformIdentificator;

/**
 * Reads the platform specific identifiers of the SM8250R2 platform: those of the SM8250 platform,
 * which it revises.
 */
public class FXTSM8250R2PlatformIdentificator extends FXTSM8250PlatformIdentificator {
}

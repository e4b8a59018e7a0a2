/*
 * Product info for the clamshell phone image, adding only the fixed button positions on that
 * image.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;

import java.awt.Point;

/**
 * Info for a clamshell phone
 * 
 * 
 */
class ClamshellPhoneInfo extends AbstractProductAnimationInfo {

    ClamshellPhoneInfo(SocketType socketType, SocketPlacement socketPlacement, FlashModeButton button) {
        super(AnimationImageKeys.PHONE_CLAMSHELL, socketType, socketPlacement, button);
    }

    /**
     * Gives upper-left points within the clamshell image for buttons 5, 2 and C, and null for
     * every other button.
     */
    @Override
    public Point getFlashModeButtonPosition() {
        switch (getFlashModeButton()) {
            case Button_5:
                return new Point(30, 190);
            case Button_2:
                return new Point(30, 172);
            case Button_C:
                return new Point(67, 147);
            default:
                return null;
        }
    }
}

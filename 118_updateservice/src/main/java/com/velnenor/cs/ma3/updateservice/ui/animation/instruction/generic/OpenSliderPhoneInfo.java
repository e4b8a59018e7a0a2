/*
 * Gives the open-slider phone image to the shared product-info base and places the C, 2 and 5
 * flash-mode buttons on it.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;

import java.awt.Point;

class OpenSliderPhoneInfo extends AbstractProductAnimationInfo {

    OpenSliderPhoneInfo(SocketType socketType,
            SocketPlacement socketPlacement, FlashModeButton flashModeButton) {
        super("animations/phone_slider_open.png", socketType, socketPlacement, flashModeButton);
    }

    @Override
    public Point getFlashModeButtonPosition() {
        // Unlike the generic phone, Button_QwertyC has no entry here, so it falls into the null
        // default.
        switch (getFlashModeButton()) {
            case Button_C:
                return new Point(65, 175);
            case Button_2:
                return new Point(30, 190);
            case Button_5:
                return new Point(30, 204);
            default:
                return null;
        }
    }

}

/*
 * Gives the slider phone its product image and passes the socket and button settings to the base
 * info; it places only Button_C, at (63, 179), and returns null for any other button.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;

import java.awt.Point;

class SliderPhoneInfo extends AbstractProductAnimationInfo {

    SliderPhoneInfo(SocketType socketType, SocketPlacement socketPlacement, FlashModeButton flashModeButton) {
        super("animations/phone_slider.png", socketType, socketPlacement, flashModeButton);
    }

    @Override
    public Point getFlashModeButtonPosition() {
        if (getFlashModeButton() == FlashModeButton.Button_C) {
            return new Point(63, 179);
        }
        return null;
    }
}

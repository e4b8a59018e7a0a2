/*
 * Describes a rounded touch phone. Its product image is picked by the flash-mode button count,
 * which must be 3 or 4, and its back and call buttons use their own button images.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;

import java.awt.Point;

class TouchPhoneRoundedInfo extends AbstractProductAnimationInfo {

    TouchPhoneRoundedInfo(SocketType socketType, SocketPlacement socketPlacement,
            FlashModeButton flashModeButtons, int flashModeButtonCount) {
        // The image path is worked out by a static method because it is needed before the
        // superclass constructor runs.
        super(getPhoneImageKey(flashModeButtonCount), socketType, socketPlacement, flashModeButtons);
    }

    /**
     * Only 3 or 4 are accepted; a count of 5 throws IllegalArgumentException, so the constructor
     * fails.
     */
    static String getPhoneImageKey(int flashModeButtonCount) throws IllegalArgumentException {
        switch (flashModeButtonCount) {
        case 3:
            return "animations/phone_touch_rounded_3_buttons.png";
        case 4:
            return "animations/phone_touch_rounded_4_buttons.png";
        default:
            throw new IllegalArgumentException("Invalid number of buttons for touch phone: "
                    + flashModeButtonCount);
        }
    }

    @Override
    String getFlashModeButtonImageName() {
        switch (getFlashModeButton()) {
        case Button_Back:
            return "animations/button_back_left.png";
        case Button_Call:
            return "animations/button_generic.png";
        default:
            // All other buttons fall back to the base class image name.
            return super.getFlashModeButtonImageName();
        }
    }

    @Override
    public Point getFlashModeButtonPosition() {
        switch (getFlashModeButton()) {
        case Button_Back:
            // The x value is negative, so this position lies left of the image origin.
            return new Point(-10, 185);
        case Button_Home:
            return new Point(29, 185);
        case Button_VolDown:
            return new Point(122, 21);
        // Buttons not listed get a null position.
        default:
            return null;
        }
    }
}

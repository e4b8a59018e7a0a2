/*
 * Gives an angular touch phone its product image, fixes its socket to micro USB, and maps four
 * buttons to positions. The call button gets a generic button image.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;

import java.awt.Point;

class TouchPhoneAngularInfo extends AbstractProductAnimationInfo {

    TouchPhoneAngularInfo(SocketType socketType, SocketPlacement socketPlacement,
            FlashModeButton flashModeButton) {
        // The default image is used unless a product image name is passed to the other
        // constructor.
        this(socketPlacement, flashModeButton, "animations/phone_touch_3_buttons.png");
    }

    TouchPhoneAngularInfo(SocketPlacement socketPlacement, FlashModeButton flashModeButton, String productImageName) {
        super(productImageName, SocketType.USB_Micro, socketPlacement, flashModeButton);
    }

    @Override
    String getFlashModeButtonImageName() {
        switch (getFlashModeButton()) {
        case Button_Call:
            return "animations/button_generic.png";
        default:
            // Any other button uses the base class image name.
            return super.getFlashModeButtonImageName();
        }
    }

    @Override
    public Point getFlashModeButtonPosition() {
        switch (getFlashModeButton()) {
        case Button_Home:
            return new Point(31, 198);
        case Button_Back:
            return new Point(70, 190);
        case Button_VolDown:
            return new Point(122, 80);
        case Button_Call:
            return new Point(5, 200);
        default:
            // Buttons not listed get a null position.
            return null;
        }
    }
}

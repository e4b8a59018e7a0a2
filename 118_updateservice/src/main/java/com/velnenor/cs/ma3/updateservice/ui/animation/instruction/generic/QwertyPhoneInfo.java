/*
 * Supplies the QWERTY phone image and places its C, call and back flash-mode buttons. The call
 * button also gets its own button image.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;

import java.awt.Point;

class QwertyPhoneInfo extends AbstractProductAnimationInfo {

    QwertyPhoneInfo(SocketType socketType,
            SocketPlacement socketPlacement, FlashModeButton flashModeButton) {
        super("animations/phone_qwerty.png", socketType, socketPlacement, flashModeButton);
    }

    @Override
    String getFlashModeButtonImageName() {
        switch (getFlashModeButton()) {
            case Button_Call:
                return "animations/button_call.png";
           default:
                return super.getFlashModeButtonImageName();
        }
    }

    @Override
    public Point getFlashModeButtonPosition() {
        switch (getFlashModeButton()) {
            case Button_C:
                return new Point(70, 133);
            case Button_Call:
                return new Point(10, 133);
            case Button_Back:
                // An x of -10 puts the back button left of the product image's origin.
                return new Point(-10, 185);
            // Other buttons, including Button_QwertyC, which the generic phone places, return null
            // here.
            default:
                return null;
        }
    }
}

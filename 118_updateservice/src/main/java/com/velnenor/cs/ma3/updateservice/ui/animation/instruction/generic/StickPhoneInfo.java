/*
 * Gives the stick phone its product image and maps five flash-mode buttons to fixed positions on
 * that image.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;

import java.awt.Point;

class StickPhoneInfo extends AbstractProductAnimationInfo {

    StickPhoneInfo(SocketType socketType, SocketPlacement socketPlacement, FlashModeButton flashModeButton) {
        super("animations/phone_stick.png", socketType, socketPlacement, flashModeButton);
    }

    @Override
    public Point getFlashModeButtonPosition() {
        switch (getFlashModeButton()) {
        case Button_QwertyC:
            return new Point(25, 198);
        case Button_2:
            return new Point(30, 160);
        case Button_5:
            return new Point(30, 174);
        case Button_C:
            return new Point(67, 143);
        case Button_Call:
            return new Point(5, 130);
        // Buttons not listed, such as Button_Home, get a null position.
        default:
            return null;
        }
    }

}

/*
 * Gives the generic phone image to the shared product-info base and maps four flash-mode buttons
 * to fixed points on that image.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;

import java.awt.Point;

class GenericPhoneInfo extends AbstractProductAnimationInfo {

    GenericPhoneInfo(SocketType socketType,
            SocketPlacement socketPlacement,
            FlashModeButton flashModeButton) {
        super("animations/phone_generic.png", socketType, socketPlacement, flashModeButton);
    }

    @Override
    public Point getFlashModeButtonPosition() {
        // Any button outside these four yields null, and the connect builder uses that value
        // directly as the button actor's position.
        switch (getFlashModeButton()) {
            case Button_C:
                return new Point(67, 143);
            case Button_2:
                return new Point(32, 160);
            case Button_5:
                return new Point(32, 174);
            case Button_QwertyC:
                return new Point(24, 194);
            default:
                return null;
        }
    }
}

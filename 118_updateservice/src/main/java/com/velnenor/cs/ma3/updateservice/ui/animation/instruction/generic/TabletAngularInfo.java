/*
 * Describes an angular tablet with a micro USB socket: a fixed product image, a rotated button
 * image, a volume-arrow shift, and arrow images built by rotating the up arrow.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.generic.image.ImageUtils;
import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;

import java.awt.Point;
import java.awt.image.BufferedImage;

class TabletAngularInfo extends AbstractProductAnimationInfo {

    TabletAngularInfo(SocketType socketType, SocketPlacement socketPlacement, FlashModeButton flashModeButtons) {
        this(socketPlacement, flashModeButtons, "animations/tablet_touch_angular_0_buttons.png");
    }

    TabletAngularInfo(SocketPlacement socketPlacement, FlashModeButton flashModeButtons,
            String imageName) {
        // The socket type is always USB_Micro, whatever the caller passes.
        super(imageName, SocketType.USB_Micro, socketPlacement, flashModeButtons);
    }

    @Override
    public BufferedImage getFlashModeButtonImage() {
        BufferedImage image = null;
        String name = getFlashModeButtonImageName();
        // A null image name gives a null image, with no read or rotate.
        if (name != null) {
            image = ImageReader.readImage(name);
            image = ImageUtils.rotateImage(image, 2, true);
        }
        return image;
    }

    @Override
    public void getArrowOnVolButtonPosition(Point pos) {

        // Changes the caller's point in place by (-55, 11); nothing is returned.
        pos.translate(-55, 11);
    }

    @Override
    public Point getFlashModeButtonPosition() {
        switch (getFlashModeButton()) {
        case Button_VolDown:
            // Only the volume-down button has a position on this tablet.
            return new Point(-65, 45);
        default:
            return null;
        }
    }

    @Override
    public Point getArrowStartPosition(Point releaseArrowPosition) {
        // Works on a copy, so the caller's point is unchanged; (10, 20) gives (-40, 20).
        Point ret = new Point(releaseArrowPosition);
        ret.translate(-50, 0);
        return ret;
    }

    @Override
    public BufferedImage getConnectArrowImage() {
        // The image is read again on each call, and the connect and release arrows use different
        // rotation arguments (1 and 3).
        BufferedImage image = ImageReader.readImage("animations/arrow_up.png");
        return ImageUtils.rotateImage(image, 1, true);
    }

    @Override
    public BufferedImage getReleaseArrowImage() {
        BufferedImage image = ImageReader.readImage("animations/arrow_up.png");
        return ImageUtils.rotateImage(image, 3, true);
    }
}

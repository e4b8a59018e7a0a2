/*
 * Describes what the animation builders need from a product: the product, button and arrow images,
 * button and socket positions, and socket type and side. The connect builder asks for the press
 * position using the arrow image's height, then for the arrow start derived from that press
 * position.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma.domain.product.Side;
import com.velnenor.cs.ma.domain.product.SocketType;

import java.awt.Point;
import java.awt.image.BufferedImage;

interface ProductAnimationInfo {

    BufferedImage getProductImage();

    BufferedImage getFlashModeButtonImage();

    Point getFlashModeButtonPosition();

    Point getFlashModeButtonPressPosition(int arrowHeight);

    Point getArrowStartPosition(Point arrowEndPosition);

    BufferedImage getConnectArrowImage();

    BufferedImage getReleaseArrowImage();

    Point getSocketPosition(int socketSize);

    SocketType getSocketType();

    Side getSocketSide();
}

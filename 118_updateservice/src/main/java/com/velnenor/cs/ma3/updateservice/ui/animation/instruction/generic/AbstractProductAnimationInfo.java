/*
 * Supplies the product-specific data the animation builders read: the product image, socket type
 * and side, the flash-mode button image and press point, and the arrow images. The product image
 * is read once when the object is built. Button and arrow images are read again on each call. The
 * socket point comes from the placement and the product image size. The press point starts from
 * the subclass's getFlashModeButtonPosition and is moved by the button image size.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.generic.image.ImageUtils;
import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.Side;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;

import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Abstract Animation Info instance
 *
 */
@SuppressWarnings("javadoc")
abstract class AbstractProductAnimationInfo implements ProductAnimationInfo {

    /**
     * Pixel gap from a product corner for sockets at either end of an edge.
     */
    static final int SOCKET_PADDING = 5;

    private final BufferedImage aProductImg;
    private final SocketType aSocketType;
    private final SocketPlacement aSocketPlacement;
    private final FlashModeButton aButton;

    AbstractProductAnimationInfo(String productImage, SocketType socketType,
            SocketPlacement socketPlacement, FlashModeButton button) {
        aSocketType = socketType;
        aSocketPlacement = socketPlacement;
        // Read once here; getProductImage returns this same image on every call.
        aProductImg = ImageReader.readImage(productImage);
        aButton = button;
    }

    @Override
    public BufferedImage getProductImage() {
        return aProductImg;
    }

    @Override
    public SocketType getSocketType() {
        return aSocketType;
    }

    FlashModeButton getFlashModeButton() {
        return aButton;
    }

    /**
     * Buttons not listed map to null, which makes getFlashModeButtonImage return null.
     */
    String getFlashModeButtonImageName() {
        switch (aButton) {
            case Button_2:
                return AnimationImageKeys.BUTTON_2;
            case Button_5:
                return AnimationImageKeys.BUTTON_5;
            case Button_C:
                return AnimationImageKeys.BUTTON_C;
            case Button_QwertyC:
                return AnimationImageKeys.BUTTON_C_QWERTY;
            case Button_Call:
                return AnimationImageKeys.BUTTON_CALL;
            case Button_VolDown:
                return AnimationImageKeys.BUTTON_VOLUME;
            case Button_Back:
                return AnimationImageKeys.BUTTON_BACK;
            case Button_Home:
                return AnimationImageKeys.BUTTON_HOME;
            default:
                return null;
        }
    }

    @Override
    public BufferedImage getFlashModeButtonImage() {
        String imgName = getFlashModeButtonImageName();
        if (imgName != null) {
            return ImageReader.readImage(imgName);
        }
        return null;
    }

    @Override
    public Point getSocketPosition(int socketImgWidth) {
        int x = getSocketX(aSocketPlacement, socketImgWidth);
        int y = getSocketY(aSocketPlacement, socketImgWidth);
        // Either coordinate below zero gives null. That covers the -1 for an unmatched placement,
        // and also a computed negative value, such as TOP_RIGHT with a socket wider than the
        // product.
        if ((x > -1) && (y > -1)) {
            return new Point(x, y);
        } else {
            return null;
        }
    }

    @Override
    public Point getFlashModeButtonPressPosition(int pixelImgWidth) {
        // The subclass gives the button image's upper-left corner within the product image.
        Point pos = new Point(getFlashModeButtonPosition()); // Upper left origo
        BufferedImage btnImg = getFlashModeButtonImage();

        // Example: button image 40 wide and 30 high with pixelImgWidth 10 gives offset 10; from
        // (30, 190) the point moves by (20, 10) to (50, 200).
        int offset = (btnImg.getHeight() - pixelImgWidth) / 2; // Center of button
        pos.translate(btnImg.getWidth()/2, offset);

        if (aButton == FlashModeButton.Button_VolDown) {
            // Volume-down buttons are moved a further (5, 11) in place.
            getArrowOnVolButtonPosition(pos);
        }
        return pos;
    }

    @Override
    public Point getArrowStartPosition(Point arrowEndPosition) {
        Point startPosition = new Point(arrowEndPosition);
        // The start point lies 50 px right of the end point, with the same y.
        startPosition.translate(50, 0);
        return startPosition;
    }

    @Override
    public BufferedImage getConnectArrowImage() {
        BufferedImage arrow = ImageReader.readImage(AnimationImageKeys.ARROW_UP);
        // Rotation counts match the builder's right arrow (3 quarter turns) and left arrow (1).
        return ImageUtils.rotateImage(arrow, 3, true);
    }

    @Override
    public BufferedImage getReleaseArrowImage() {
        BufferedImage arrow = ImageReader.readImage(AnimationImageKeys.ARROW_UP);
        return ImageUtils.rotateImage(arrow, 1, true);
    }

    @Override
    public Side getSocketSide() {
        return aSocketPlacement.getSide();
    }

    /**
     * Get the position of arrow pointing at the volume button.
     * 
     * @param buttonPos
     *            The button position.
     */
    public void getArrowOnVolButtonPosition(Point buttonPos) {
        // TODO: Klappa ur tangentens position som borde styra positionen
        buttonPos.translate(5, 11);
    }

    /**
     * Calculate the X position of the socket.
     * 
     * @param socketPos
     * @return Returns the X position on screen.
     */
    int getSocketX(SocketPlacement socketPos, int socketImgWidth) {
        // Right-side placements return the full width, so the point sits on the far edge. Example:
        // TOP_MIDDLE with product width 200 and socket 60 gives (200 - 60) / 2 = 70.
        switch (socketPos) {
            case LEFT_TOP:
            case LEFT_MIDDLE:
            case LEFT_BOTTOM:
                return 0;
            case RIGHT_TOP:
            case RIGHT_MIDDLE:
            case RIGHT_BOTTOM:
                return aProductImg.getWidth();
            case TOP_LEFT:
            case BOTTOM_LEFT:
                return SOCKET_PADDING;
            case TOP_RIGHT:
            case BOTTOM_RIGHT:
                return aProductImg.getWidth() - socketImgWidth - SOCKET_PADDING;
            case TOP_MIDDLE:
            case BOTTOM_MIDDLE:
                return (aProductImg.getWidth() - socketImgWidth) / 2;
            default:
                break;
        }
        return -1;
    }

    /**
     * Calculate the Y position of the socket.
     * 
     * @param socketPos
     * @return Returns the Y position on screen.
     */
    int getSocketY(SocketPlacement socketPos, int socketHeight) {
        // getSocketPosition passes the same socket image width here as socketHeight. Example:
        // LEFT_MIDDLE with product height 400 and width 60 gives 170.
        switch (socketPos) {
            case BOTTOM_LEFT:
            case BOTTOM_MIDDLE:
            case BOTTOM_RIGHT:
                return aProductImg.getHeight();
            case TOP_LEFT:
            case TOP_MIDDLE:
            case TOP_RIGHT:
                return 0;
            case LEFT_TOP:
            case RIGHT_TOP:
                return SOCKET_PADDING;
            case LEFT_BOTTOM:
            case RIGHT_BOTTOM:
                return aProductImg.getHeight() - socketHeight - SOCKET_PADDING;
            case LEFT_MIDDLE:
            case RIGHT_MIDDLE:
                return (aProductImg.getHeight() - socketHeight) / 2;
            default:
                break;
        }
        return -1;
    }
}

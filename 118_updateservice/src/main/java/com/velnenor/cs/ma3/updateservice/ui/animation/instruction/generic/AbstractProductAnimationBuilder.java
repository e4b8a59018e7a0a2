/*
 * Builds an instruction animation that shows a cable being plugged into a product's socket.
 * createAnimation runs its steps in a fixed order. prepareImages first loads the product, button,
 * arrow and cable images and rotates the cable and its arrow for the socket side.
 * calculateConnectCableCoordinates then uses the rotated cable size and the socket position to
 * fill the cable and arrow start and end points and a viewport offset. The subclass's
 * createAnimation(Point) finally assembles the frames from these protected fields, which stay null
 * until the first two steps have run.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.generic.image.ImageUtils;
import com.velnenor.cs.ma.domain.product.Side;
import com.velnenor.cs.ma.domain.product.SocketType;
import com.velnenor.cs.ma3.updateservice.ui.animation.Animation;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;

import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Builder for Product Animations.
 * 
 */
@SuppressWarnings("javadoc")
abstract class AbstractProductAnimationBuilder {

    /**
     * Pixel distance between the start and end points of the cable and of its arrow, and the unit
     * for the arrow and viewport offsets.
     */
    static final int MOVEMENT_DISTANCE = 40;

    protected final ProductAnimationInfo aProductInfo;
    private final Side aSide;

    protected BufferedImage aButtonImg;
    protected BufferedImage aProductImg;
    protected BufferedImage aCableArrowImg;
    protected BufferedImage aArrowRightImg;
    protected BufferedImage aArrowLeftImg;
    protected BufferedImage aCableImg;

    protected Point aCableStartPos;
    protected Point aCableEndPos;
    protected Point aCableArrowStartPos;
    protected Point aCableArrowEndPos;

    private Point aViewPortPos;

    /**
     * Pixels by which the cable's end overlaps the product image, so the plug appears to go into
     * the socket.
     */
    private static final int SOCKET_DEPTH = 14;
    private int aSocketWidth;

    /**
     * Used only for a bottom socket, to size the viewport's vertical offset.
     */
    static final int MAX_ANIMATION_HEIGHT = 375;

    protected static final Point aOrigo = new Point(0, 0);

    AbstractProductAnimationBuilder(ProductAnimationInfo productInfo) {
        aProductInfo = productInfo;
        aSide = aProductInfo.getSocketSide();
    }

    /**
     * The order is required: the coordinate step reads aCableImg and aSocketWidth set by
     * prepareImages, and it sets aViewPortPos, which is passed on here.
     */
    public Animation createAnimation() {
        prepareImages();
        calculateConnectCableCoordinates();
        return createAnimation(aViewPortPos);
    }

    abstract Animation createAnimation(Point viewPortPos);

    void prepareImages() {
        aProductImg = aProductInfo.getProductImage();
        aButtonImg = aProductInfo.getFlashModeButtonImage();

        int nbrQuadrantRotation = getNbrQuadrantRotation(aSide);
        BufferedImage arrowImg = ImageReader.readImage(AnimationImageKeys.ARROW_UP);
        // The side arrows use fixed rotations of 1 and 3 quarter turns, while the cable arrow
        // turns with the cable, so it points the way the cable moves.
        aArrowLeftImg = ImageUtils.rotateImage(arrowImg, 1, true);
        aArrowRightImg = ImageUtils.rotateImage(arrowImg, 3, true);
        aCableArrowImg = ImageUtils.rotateImage(arrowImg, nbrQuadrantRotation, true);

        BufferedImage cableImg = ImageReader.readImage(getCableImageName(aProductInfo.getSocketType()));
        // The width is taken before rotation, so the socket position is computed from the
        // unrotated cable image whatever the side.
        aSocketWidth = cableImg.getWidth();
        aCableImg = ImageUtils.rotateImage(cableImg, nbrQuadrantRotation, true);
    }

    void calculateConnectCableCoordinates() {
        // Socket pos kan vara null
        Point socketPos = aProductInfo.getSocketPosition(aSocketWidth);

        int cableHeight = aCableImg.getHeight();
        int cableMidX = aCableImg.getWidth()/2;

        aCableEndPos = new Point(socketPos);

        // Worked LEFT case with a rotated cable 100 px wide and the socket at (0, 150): end (-86,
        // 150), start (-126, 150), arrow end (-36, 90), arrow start (-76, 90), viewport (86, 80).
        switch (aSide) {
            case LEFT:
                aCableEndPos.translate(-aCableImg.getWidth()+SOCKET_DEPTH, 0);

                aCableStartPos = new Point(aCableEndPos);
                aCableStartPos.translate(-MOVEMENT_DISTANCE, 0);

                aCableArrowEndPos = new Point(aCableEndPos);
                aCableArrowEndPos.translate(cableMidX, -2*MOVEMENT_DISTANCE+20);

                aCableArrowStartPos = new Point(aCableArrowEndPos);
                aCableArrowStartPos.translate(-MOVEMENT_DISTANCE, 0);

                // For a left socket at x 0, this equals how far the cable end reaches left of the
                // product, which is the width minus the depth.
                aViewPortPos = new Point(aCableImg.getWidth()-SOCKET_DEPTH, 2*MOVEMENT_DISTANCE);
                break;
            case RIGHT:
                aCableEndPos.translate(-SOCKET_DEPTH, 0);

                aCableStartPos = new Point(aCableEndPos);
                aCableStartPos.translate(MOVEMENT_DISTANCE, 0);

                aCableArrowEndPos = new Point(aCableEndPos);
                aCableArrowEndPos.translate(cableMidX, -1*MOVEMENT_DISTANCE-20);

                aCableArrowStartPos = new Point(aCableArrowEndPos);
                aCableArrowStartPos.translate(MOVEMENT_DISTANCE, 0);

                aViewPortPos = new Point(MOVEMENT_DISTANCE, 2*MOVEMENT_DISTANCE);
                break;
            case TOP:
                aCableEndPos.translate(0, -cableHeight+SOCKET_DEPTH);

                aCableStartPos = new Point(aCableEndPos);
                aCableStartPos.translate(0, -1*MOVEMENT_DISTANCE);

                aCableArrowEndPos = new Point(aCableEndPos);
                aCableArrowEndPos.translate(-MOVEMENT_DISTANCE-20, 50);

                aCableArrowStartPos = new Point(aCableArrowEndPos);
                aCableArrowStartPos.translate(0, -1*MOVEMENT_DISTANCE);

                aViewPortPos = new Point(MOVEMENT_DISTANCE*2+20, cableHeight - SOCKET_DEPTH);
                break;
            case BOTTOM:
                aCableEndPos.translate(0, -SOCKET_DEPTH);

                aCableStartPos = new Point(aCableEndPos);
                aCableStartPos.translate(0, MOVEMENT_DISTANCE);

                aCableArrowEndPos = new Point(aCableEndPos);
                aCableArrowEndPos.translate(-MOVEMENT_DISTANCE-20, 20);

                aCableArrowStartPos = new Point(aCableArrowEndPos);
                aCableArrowStartPos.translate(0, MOVEMENT_DISTANCE);

                // Example: product 300 high, socket y 300, end y 286, cable 60 high gives 375 -
                // 286 - 60 = 29.
                int maxHeight = MAX_ANIMATION_HEIGHT - aCableEndPos.y - cableHeight;
                aViewPortPos = new Point(MOVEMENT_DISTANCE*2+20, maxHeight);
                break;
            // For any other side, the start points and viewport stay null.
            default:
                break;
        }
    }

    /**
     * Quarter turns per side: LEFT 1, RIGHT 3, TOP 2, and BOTTOM or any other side 0.
     */
    static int getNbrQuadrantRotation(Side side) {
        switch (side) {
            case LEFT:
                return 1;
            case RIGHT:
                return 3;
            case TOP:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Returns null for socket types not listed.
     */
    static String getCableImageName(SocketType socketType) {
        switch (socketType) {
            case USB_Micro:
                return AnimationImageKeys.USB_CABLE_MICRO;
            case USB_Mini_B:
                return AnimationImageKeys.USB_CABLE_MINI;
            case FastPort:
                return AnimationImageKeys.USB_CABLE_FASTPORT;
            default:
                return null;
        }
    }
}

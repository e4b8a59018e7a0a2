/*
 * Precomputes, once per connection, the placement-dependent pieces of the Collins connect
 * animation. It chooses a rotated arrow image and a rotated micro-USB connector image by socket
 * side, their start points by socket placement, and one offset shared by both for the slide. The
 * constructor fills all five fields and the public getters only return them, so the fields are not
 * reassigned after construction. A placement without a case leaves a point null, and a side
 * without a case leaves an image unrotated.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.accessory;

import com.velnenor.cs.generic.image.ImageUtils;
import com.velnenor.cs.ma.domain.product.Side;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.fc.domain.product.ProductConnectionInfo;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;

import java.awt.Point;
import java.awt.image.BufferedImage;

public class CollinsStyleCableGraphics {

    private BufferedImage aCableArrow;
    private BufferedImage aCableToProduct;
    private Point aCableArrowStartPosition;
    private Point aCableToProductStartPosition;
    private Point aCableAndCableArrowRelativeMove;

    public CollinsStyleCableGraphics(ProductConnectionInfo connectionInfo) {
        // The socket placement must be non-null, because getSide() is called on it here and the
        // placement switches below would also throw NullPointerException on null.
        aCableArrow = getCableArrow(connectionInfo.getSocketPlacement().getSide());
        aCableToProduct = getConnector(connectionInfo.getSocketPlacement().getSide());
        aCableArrowStartPosition = getCableArrowStartPosition(connectionInfo.getSocketPlacement());
        aCableToProductStartPosition = getCableToProductStartPosition(connectionInfo
                .getSocketPlacement());
        aCableAndCableArrowRelativeMove = getCableAndCableArrowRelativeMove(connectionInfo
                .getSocketPlacement());
    }

    /**
     * Returns the arrow's start point, or null when the placement has no case, and that null is
     * handed unchanged to addActor by the builder.
     */
    private Point getCableArrowStartPosition(SocketPlacement placement) {
        Point cableArrowPosition = null;
        switch (placement) {
        case LEFT_TOP:
            // Left-side arrows share the cable's x of 27 and sit 60 pixels above it, for example a
            // LEFT_TOP arrow at (27, 100) over a cable at (27, 160).
            cableArrowPosition = new Point(27, 100);
            break;
        case LEFT_MIDDLE:
            cableArrowPosition = new Point(27, 117);
            break;
        case LEFT_BOTTOM:
            cableArrowPosition = new Point(27, 136);
            break;
        case TOP_LEFT:
            cableArrowPosition = new Point(50, 85);
            break;
        case TOP_MIDDLE:
            cableArrowPosition = new Point(194, 85);
            break;
        case TOP_RIGHT:
            cableArrowPosition = new Point(174, 85);
            break;
        case RIGHT_TOP:
            cableArrowPosition = new Point(284, 108);
            break;
        case RIGHT_MIDDLE:
            cableArrowPosition = new Point(284, 125);
            break;
        case RIGHT_BOTTOM:
            cableArrowPosition = new Point(284, 222);
            break;
        case BOTTOM_LEFT:
            cableArrowPosition = new Point(50, 252);
            break;
        case BOTTOM_MIDDLE:
            cableArrowPosition = new Point(194, 252);
            break;
        case BOTTOM_RIGHT:
            cableArrowPosition = new Point(174, 252);
            break;
        default:
            break;
        }
        return cableArrowPosition;
    }

    /**
     * Gives the connector's start point; after the 16-pixel slide, a LEFT_MIDDLE cable at (27,
     * 177) ends at (43, 177).
     */
    private Point getCableToProductStartPosition(SocketPlacement placement) {
        Point cableToProductPosition = null;
        switch (placement) {
        case LEFT_TOP:
            cableToProductPosition = new Point(27, 160);
            break;
        case LEFT_MIDDLE:
            cableToProductPosition = new Point(27, 177);
            break;
        case LEFT_BOTTOM:
            cableToProductPosition = new Point(27, 196);
            break;
        case TOP_LEFT:
            cableToProductPosition = new Point(100, 87);
            break;
        case TOP_MIDDLE:
            cableToProductPosition = new Point(164, 87);
            break;
        case TOP_RIGHT:
            cableToProductPosition = new Point(224, 87);
            break;
        case RIGHT_TOP:
            cableToProductPosition = new Point(263, 158);
            break;
        case RIGHT_MIDDLE:
            cableToProductPosition = new Point(263, 175);
            break;
        case RIGHT_BOTTOM:
            cableToProductPosition = new Point(263, 192);
            break;
        case BOTTOM_LEFT:
            cableToProductPosition = new Point(100, 231);
            break;
        case BOTTOM_MIDDLE:
            cableToProductPosition = new Point(164, 231);
            break;
        case BOTTOM_RIGHT:
            cableToProductPosition = new Point(224, 231);
            break;
        default:
            break;
        }
        return cableToProductPosition;
    }

    /**
     * Both the cable and the arrow move 16 pixels: +16 x for left sockets, +16 y for top, -16 x
     * for right and -16 y for bottom, and an unmatched placement returns null.
     */
    private Point getCableAndCableArrowRelativeMove(SocketPlacement placement) {
        Point relativeMove = null;
        switch (placement) {
        case LEFT_TOP:
        case LEFT_MIDDLE:
        case LEFT_BOTTOM:
            relativeMove = new Point(16, 0);
            break;
        case TOP_LEFT:
        case TOP_MIDDLE:
        case TOP_RIGHT:
            relativeMove = new Point(0, 16);
            break;
        case RIGHT_TOP:
        case RIGHT_MIDDLE:
        case RIGHT_BOTTOM:
            relativeMove = new Point(-16, 0);
            break;
        case BOTTOM_LEFT:
        case BOTTOM_MIDDLE:
        case BOTTOM_RIGHT:
            relativeMove = new Point(0, -16);
            break;
        default:
            break;
        }
        return relativeMove;

    }

    /**
     * Reads arrow_up.png afresh on each call and rotates it with argument 1, 2 or 3 for LEFT, TOP
     * and RIGHT, while BOTTOM and any other side keep the image as read.
     */
    private BufferedImage getCableArrow(Side side) {
        BufferedImage cableArrow = ImageReader
                .readImage("animations/arrow_up.png");
        switch (side) {
        case LEFT:
            cableArrow = ImageUtils.rotateImage(cableArrow, 1, true);
            break;
        case TOP:
            cableArrow = ImageUtils.rotateImage(cableArrow, 2, true);
            break;
        case RIGHT:
            cableArrow = ImageUtils.rotateImage(cableArrow, 3, true);
            break;
        default:
            break;
        }
        return cableArrow;
    }

    /**
     * The connector is rotated with argument 3 for LEFT, 1 for RIGHT and 2 for BOTTOM, and TOP
     * keeps it unrotated. For these four sides, the arrow's argument in getCableArrow is the
     * connector's plus 2, modulo 4.
     */
    private BufferedImage getConnector(Side side) {
        BufferedImage connector = ImageReader
                .readImage(AccessoryImageKeys.USB_MICRO);
        switch (side) {
        case LEFT:
            connector = ImageUtils.rotateImage(connector, 3, true);
            break;
        case RIGHT:
            connector = ImageUtils.rotateImage(connector, 1, true);
            break;
        case BOTTOM:
            connector = ImageUtils.rotateImage(connector, 2, true);
            break;
        default:
            break;
        }
        return connector;
    }

    /**
     * The getters return the stored Point objects themselves, so a caller that mutates a returned
     * Point changes it for every later reader of this instance.
     */
    public Point getCableArrowStartPosition() {
        return aCableArrowStartPosition;
    }

    public Point getCableToProductStartPosition() {
        return aCableToProductStartPosition;
    }

    public Point getCableAndCableArrowRelativeMove() {
        return aCableAndCableArrowRelativeMove;
    }

    public BufferedImage getCableArrow() {
        return aCableArrow;
    }

    public BufferedImage getCableToProduct() {
        return aCableToProduct;
    }
}

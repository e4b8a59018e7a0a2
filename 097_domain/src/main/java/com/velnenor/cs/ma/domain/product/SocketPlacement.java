package com.velnenor.cs.ma.domain.product;

/**
 * Is used to give the placement of a socket (for example a mini usb connector), it is very possible that the enum
 * values might change, this should not be a problem since the socket and placement is always assigned to a device. So
 * going back from a device and get the placement should always work.
 *
 */
public enum SocketPlacement {

    /**
     * Each placement is bound to exactly one side; the first word of the constant name matches
     * that side.
     */
    LEFT_TOP(Side.LEFT), LEFT_MIDDLE(Side.LEFT), LEFT_BOTTOM(Side.LEFT), TOP_LEFT(Side.TOP), TOP_MIDDLE(Side.TOP), TOP_RIGHT(
            Side.TOP), RIGHT_TOP(Side.RIGHT), RIGHT_MIDDLE(Side.RIGHT), RIGHT_BOTTOM(Side.RIGHT), BOTTOM_LEFT(Side.BOTTOM), BOTTOM_MIDDLE(
            Side.BOTTOM), BOTTOM_RIGHT(Side.BOTTOM);

    private final Side aSide;

    private SocketPlacement(Side pSide) {
        aSide = pSide;
    }

    public Side getSide() {
        return aSide;
    }



}

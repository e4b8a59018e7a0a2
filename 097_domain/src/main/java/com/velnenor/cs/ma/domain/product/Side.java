package com.velnenor.cs.ma.domain.product;

/** Contains the sides of the product */
public enum Side
{
    /**
     * These are the sides SocketPlacement uses to group its positions.
     */
    LEFT,
    RIGHT,
    TOP,
    BOTTOM,
}

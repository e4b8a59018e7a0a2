/*
 * Shared, immutable color constants for the update service's Swing interface: white, near black,
 * numbered grays and greens, a blue, and several translucent colors. The class only holds
 * constants and cannot be instantiated.
 */
package com.velnenor.cs.ma3.updateservice.ui.util;

import java.awt.Color;

/**
 * Contains colors constants for the GUI.
 */
public class USColors {

    /**
     * White.
     * <table border='1'>
     * <tr><th>R</th><th>G</th><th>B</th><th><a href=\"#\" data-hex=\"#ffffff\">HEX</a></th></tr>
     * <tr><td><i>FF</i></td><td><i>FF</i></td><td><i>FF</i></td><td>#FFFFFF</td></tr>
     * </table>
     */
    public final static Color WHITE = Color.WHITE;

    /**
     * Almost black.
     */
    public final static Color BLACK_ALMOST = new Color(0x333333);

    /*
     * ************************************************ Shades of gray
     * ************************************************
     */
    public final static Color GREY_1 = new Color(0xfdfdfd);
    /**
     * Color(int) reads the value as 0xRRGGBB and makes an opaque color. Equal red, green and blue
     * bytes give the gray shades.
     */
    public final static Color GREY_2 = new Color(0xf9f9f9);
    public final static Color GREY_3 = new Color(0xf7f7f7);
    public final static Color GREY_4 = new Color(0xf2f2f2);
    public final static Color GREY_5 = new Color(0xf1f1f1);
    public final static Color GREY_6 = new Color(0xe6e6e6);
    public final static Color GREY_7 = new Color(0xe5e5e5);
    public final static Color GREY_8 = new Color(0xcdcdcd);
    public final static Color GREY_9 = new Color(0xcccccc);
    public final static Color GREY_10 = new Color(0xbababa);
    public final static Color GREY_11 = new Color(0xb2b2b2);
    /**
     * The numbers do not strictly track lightness: GREY_12 is darker than GREY_13.
     */
    public final static Color GREY_12 = new Color(0x6f6f6f);
    public final static Color GREY_13 = new Color(0x737373);

    /*
     * ************************************************ Shades of green
     * ************************************************
     */
    public final static Color GREEN_1 = new Color(0x6bb81e);
    /**
     * The two greens differ only slightly in each channel.
     */
    public final static Color GREEN_2 = new Color(0x65bb10);

    /*
     * ************************************************ Other colors
     * ************************************************
     */

    /** Blue. */
    public final static Color BLUE = new Color(0x004bb5);

    /**
     * Transparent.
     * <table border='1'>
     * <tr><th>R</th><th>G</th><th>B</th><th><a href=\"#\" data-hex=\"#000000\">HEX</a></th></tr>
     * <tr><td><i>00</i></td><td><i>00</i></td><td><i>00</i></td><td>0%</td></tr>
     * </table>
     */
    public final static Color TRANSPARENT = new Color(0, 0, 0, 0);
    /**
     * The four-argument constructor takes alpha last on a 0 to 255 scale, so this is white at
     * alpha 100 of 255, about 39 percent opaque.
     */
    public final static Color ALPHA_100 = new Color(255, 255, 255, 100);
    /**
     * White at alpha 80 of 255, about 31 percent opaque. The name gives the raw alpha value, not a
     * percentage.
     */
    public final static Color ALPHA_80 = new Color(255, 255, 255, 80);

    /**
     * Don't allow instantiation.
     */
    private USColors() {
        // should not be instantiated
    }
}

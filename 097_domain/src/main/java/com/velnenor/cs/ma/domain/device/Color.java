package com.velnenor.cs.ma.domain.device;

/**
 * A simple enum describing the different product color.
 *
 */
public enum Color
{
    RED,
    BROWN,
    UNKNOWN;


    /**
     * This method find the enum with the same name as the string that is given as parameter.
     *
     * @param pColor A String containing the color name (maybe null in that case UNKNOWN will be returned)
     * @return the enum
     */
    public static Color getColor(final String pColor)
    {
        final Color vColor;
        // Matching is case insensitive, so "brown" and "Brown" both give BROWN. Any other text
        // falls back to UNKNOWN, and no exception is thrown.
        if (pColor == null)
        {
            //If the color is null (not available) the UNKNOWN color is used.
            vColor = Color.UNKNOWN;
        }
        else if ("BROWN".equalsIgnoreCase(pColor))
        {
            vColor = Color.BROWN;
        }
        else if ("RED".equalsIgnoreCase(pColor))
        {
            vColor = Color.RED;
        }
        else
        {
            //The color string was invalid so the UNKNOWN color is used.
            vColor = Color.UNKNOWN;
        }
        return vColor;
    }
}

package com.velnenor.cs.ma3.updateservice.ui.dialog;

import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * This class provides border decoration for popup dialogs.
 */
class ShadowBorder extends AbstractBorder {

    private static final int ARC_DIAM = 8;

    /**
     * Height of the title bar region.
     */
    private static final int TITLE_BAR_HEIGHT = 65;

    private final String aTitle;

    private final Paint aGradientPaint;

    private Font aFont;

    //The vertical starting position for text based on title height.
    private int aVerticalTextPosition;

    private static final long serialVersionUID = 1L;

    /**
     * @param aTitle The text that should be shown in the title bar. If null, an empty string is used.
     */
    ShadowBorder(String aTitle) {
        if (aTitle != null) {
            this.aTitle = aTitle;
        } else {
            this.aTitle = "";
        }
        aGradientPaint = new GradientPaint(0, 3, new Color(15790320), 0, 50, USColors.WHITE);
    }

    /* (non-Javadoc)
     * @see javax.swing.border.AbstractBorder#getBorderInsets(java.awt.Component)
     */
    @Override
    public Insets getBorderInsets(Component aComponent) {
        return new Insets(TITLE_BAR_HEIGHT, 3, 3, 3);
    }

    /* (non-Javadoc)
     * @see javax.swing.border.AbstractBorder#paintBorder(java.awt.Component, java.awt.Graphics, int, int, int, int)
     */
    @Override
    public void paintBorder(Component aComponent, Graphics aGraphics, int aX, int aY, int aWidth, int aHeight) {
        Graphics2D g2d = (Graphics2D) aGraphics;

        //If the font is null we have not computed the correct size yet,
        //unfortunately we don't know the size until we paint on the graphics.
        if (aFont == null) {
            // The fitted font is cached after the first paint. A later change in width does not
            // shrink it again.
            int size = 20;
            while (aFont == null) {
                Font tFont = USFonts.plain(size);
                g2d.setFont(tFont);
                FontMetrics metrics = g2d.getFontMetrics();
                int stringWidth = metrics.stringWidth(aTitle);
                // 30 pixels of width are reserved around the text, matching the 15 pixel left
                // offset used when drawing it. Font sizes go down one at a time from 20 until the
                // title fits. If no size fits, the smallest size of 1 is used.
                if (stringWidth <= aWidth - 30 || size <= 1) {
                    aFont = tFont;
                    // This centres the ascent inside the title bar. With an ascent of 15, the
                    // baseline is (65 + 15) / 2 = 40.
                    aVerticalTextPosition = (TITLE_BAR_HEIGHT + metrics.getAscent()) / 2;
                }
                size--;
            }
        }

        g2d.setPaint(aGradientPaint);

        // The rounded fill covers the whole dialog, so the gradient runs from y=3 to y=50 and
        // every pixel below 50 gets plain white.
        g2d.fillRoundRect(0, 0, aWidth, aHeight, ARC_DIAM, ARC_DIAM);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        //Title text and the separator line below the title region.
        g2d.setFont(aFont);
        g2d.setColor(USColors.GREY_12);
        g2d.drawString(aTitle, 15, aVerticalTextPosition);
        g2d.setColor(new Color(0xd4 << 16 | 0xd4 << 8 | 0xd4));
        // The separator sits on the last row of the 65 pixel top inset, inset 8 pixels from each
        // side.
        g2d.drawLine(8, 64, aWidth - 9, 64);

        g2d.setColor(USColors.GREY_4);
        // Three nested outlines in darker to lighter greys give the shadow effect. Each one is one
        // pixel narrower and shorter than the one before.
        g2d.drawRoundRect(0, 0, aWidth - 1, aHeight - 1, ARC_DIAM, ARC_DIAM);
        g2d.setColor(USColors.GREY_6);
        g2d.drawRoundRect(1, 0, aWidth - 3, aHeight - 2, ARC_DIAM, ARC_DIAM);
        g2d.setColor(new Color(0xac << 16 | 0xac << 8 | 0xac));
        g2d.drawRoundRect(2, 0, aWidth - 5, aHeight - 3, ARC_DIAM, ARC_DIAM);
    }

}

/*
 * A JLabel that wraps its text in html tags so Swing wraps the lines. It keeps the raw text so
 * updateSize can estimate the row count and set a preferred size with a fixed width. updateSize
 * must be called after the text and font are set; it is not called automatically. Painting turns
 * on antialiasing before delegating to JLabel.
 */
package com.velnenor.cs.ma3.updateservice.ui.widget;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * Wrapping text label
 */
public class WrappingTextLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    private final int aMaxWidth;
    /**
     * The raw text as passed, without the added html tags, used for width measurement.
     */
    private String aOriginalText;

    public WrappingTextLabel(int pMaxWidth) {
        aMaxWidth = pMaxWidth;
    }

    @Override
    public void paint(Graphics pGraphics) {
        Graphics2D g2d = (Graphics2D) pGraphics;
        // turn on AA
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        super.paint(g2d);
    }

    /**
     * Construct a text label with the specified text.
     *
     * @param pText
     *            the text of the label
     * @param pMaxWidth
     *            the width at which the text wraps
     */
    public WrappingTextLabel(String pText, int pMaxWidth) {
        this(pMaxWidth);
        setText(pText);
    }

    @Override
    public void setText(String pText) {
        // A null argument throws NullPointerException on the following line.
        aOriginalText = pText;
        // The check ignores case, so text that already contains an html tag is used as given.
        if (pText.toLowerCase().contains("<html>")) {
            super.setText(pText);
        } else {
            super.setText(new StringBuilder("<html>").append(pText).append(
                    "</html>").toString());
        }
    }

    public void updateSize() {
        FontMetrics fontMeasurer = getFontMetrics(getFont());
        int width = fontMeasurer.stringWidth(aOriginalText);
        int rows = 1;
        // Rows equal single-line width divided by max width, rounded up. For example, 250 px at a
        // 100 px maximum gives 3 rows.
        while (width > aMaxWidth) {
            width = width - aMaxWidth;
            rows++;
        }
        // Single-row text keeps its existing preferred size and alignment.
        if (rows > 1) {
            int preferredHeight = rows * fontMeasurer.getHeight();
            setPreferredSize(new Dimension(aMaxWidth, preferredHeight));
            setVerticalAlignment(TOP);
        }
    }
}

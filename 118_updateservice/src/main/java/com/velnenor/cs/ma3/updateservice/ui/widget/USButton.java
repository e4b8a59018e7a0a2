/*
 * A flat push button that paints itself into an offscreen image on every repaint: rounded grey
 * borders, a white or green fill, an optional dashed focus ring, the label, and a symbol drawn by
 * USButtonSymbolDrawer for its USButtonType. The font is kept at plain 13 pt, because the size
 * methods and the painting both measure the text with the current font.
 */
package com.velnenor.cs.ma3.updateservice.ui.widget;

import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

public class USButton extends JButton {

    private static final long serialVersionUID = 1L;

    private static final int BUTTON_HEIGHT = 29;

    private static final int PADDING = 30;

    private static final int MIN_WIDTH = 115; // Minimum width in px

    private final USButtonType aType;

    private final USButtonSymbolDrawer aSymbolDrawer;

    private final Stroke aDashedStroke;

    public USButton(String label, USButtonType type) {
        super(label);
        aType = type;
        aSymbolDrawer = new USButtonSymbolDrawer(type);
        aDashedStroke = new BasicStroke(0.8f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 10f, new float[] { 1, 3 }, 0f);

        // set font settings
        setFont(USFonts.plain(13));
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusable(true);

        setFont(USFonts.plain(13));
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        Font checkFont = USFonts.plain(13);
        if (getFont() != null && !getFont().equals(checkFont)) {
            setFont(checkFont);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // Text width plus padding, never below MIN_WIDTH: a 100 px label gives 130 x 29, and a 60
        // px label gives 115 x 29.
        int textWidth = getFontMetrics(getFont()).stringWidth(getText())
                + PADDING;
        return new Dimension(Math.max(MIN_WIDTH, textWidth), BUTTON_HEIGHT);
    }

    @Override
    public Dimension getMinimumSize() {
        int textWidth = getFontMetrics(getFont()).stringWidth(getText())
                + PADDING;
        return new Dimension(Math.max(MIN_WIDTH, textWidth), BUTTON_HEIGHT);
    }

    @Override
    protected void paintComponent(Graphics g) {

        // Highlighted while pressed or hovered; the whole button is drawn from a fresh image on
        // every paint.
        boolean highlight = model.isPressed() || model.isRollover();
        Image img = createButtonImage(highlight, isEnabled(), hasFocus());
        g.drawImage(img, 0, 0, null);
    }

    /**
     * Create buffered image used to draw button with rounded corners
     *
     * @param highlight
     *            to decide if button should be in pressed/rollover state.
     * @param isEnabled
     *            to decide if button should be enabled.
     * @param hasFocus
     *            to decide if the focus border should be drawn.
     */
    private BufferedImage createButtonImage(boolean highlight, boolean isEnabled,
            boolean hasFocus) {
        // Before the first layout the width and height are 0, so getJustifiedSize falls back to
        // the preferred size.
        Dimension dim = getJustifiedSize();
        final int w = dim.width;
        final int h = dim.height;

        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = (Graphics2D) image.getGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);

        // outer border
        g2.setColor(USColors.GREY_3);
        // Three stacked rounded outlines with 8 px arcs, each inset from the one before.
        g2.draw(new RoundRectangle2D.Double(0, 0, w - 1, h - 1, 8, 8));
        // first border layer
        g2.setColor(USColors.GREY_7);
        g2.draw(new RoundRectangle2D.Double(1, 1, w - 3, h - 3, 8, 8));
        // second border layer
        g2.setColor(USColors.GREY_9);
        g2.draw(new RoundRectangle2D.Double(1, 1, w - 4, h - 4, 8, 8));

        // box fill
        if (highlight && isEnabled) {
            g2.setColor(USColors.GREEN_2);
        } else {
            g2.setColor(USColors.WHITE);
        }
        g2.fillRoundRect(1, 1, w - 4, h - 4, 8, 8);

        // The dashed focus ring is skipped while highlighted, and the previous stroke is put back
        // afterwards.
        if (hasFocus && !highlight) {
            // stroke
            Stroke previousStroke = g2.getStroke();
            g2.setStroke(aDashedStroke);
            // inner border
            g2.setColor(USColors.GREEN_2);
            g2.drawRoundRect(4, 4, w - 11, h - 11, 4, 4);
            g2.setStroke(previousStroke);
        }

        // Draw button text
        Font toRestore = getFont();
        g2.setFont(getFont());

        int fontWidth = g2.getFontMetrics(toRestore).stringWidth(getText());
        // Baseline centring: with an ascent of 13 and a descent of 3 on a 29 px button, the
        // baseline is (29 + 10) / 2 - 1 = 18.
        int halfFontHeight = (g2.getFontMetrics(toRestore).getAscent() - g2
                .getFontMetrics(toRestore).getDescent());

        if (!isEnabled) {
            g2.setColor(USColors.GREY_10);
        } else if (highlight) {
            g2.setColor(USColors.WHITE);
        } else {
            g2.setColor(USColors.GREY_13);
        }

        // FORWARD and STOP put the text 8 px from the left and the symbol 20 px from the right
        // edge. BACK mirrors this: the text ends 10 px from the right edge and the arrow starts at
        // x 10.
        int xText = 8;
        int xArrow = w - 20;
        if (aType == USButtonType.BACK) {
            xText = w - fontWidth - 10;
            xArrow = 10;
        }
        // Text is drawn without antialiasing; the symbol drawer turns antialiasing back on for its
        // strokes.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.drawString(getText(), xText, (h + halfFontHeight) / 2 - 1);
        // Draw arrow and cross symbol on button
        aSymbolDrawer.drawSymbol(highlight, g2, xArrow, isEnabled);
        return image;
    }

    private Dimension getJustifiedSize() {

        // At start-up no size values are given. Get preferred size instead
        int width = getWidth();
        int height = getHeight();

        if (width <= 0) {
            width = getPreferredSize().width;
        }

        if (height <= 0) {
            height = getPreferredSize().height;
        }

        return new Dimension(width, height);
    }
}

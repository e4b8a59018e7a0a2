package com.velnenor.cs.ma3.updateservice.ui.widget;

import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A round bullet with text drawn inside.
 */
public class BulletWithText extends JComponent {
    private static final long serialVersionUID = 1L;

    private final String aText;
    private final Color aEnabledBulletColor;
    private int aTextX;
    private Color aBulletColor;
    private Color aTextColor;

    /**
     * Create a new bullet instance.
     * <p>
     * If the provided text contains a single character, the character (if any) will be horizontally
     * centered inside the bullet.
     *
     * @param text Text to draw inside the bullet. Only a single character is recommended.
     */
    public BulletWithText(String text) {
        this(text, USColors.GREY_13);
    }

    /**
     * Create a new bullet instance.
     * <p>
     * If the provided text contains a single character, the character (if any) will be horizontally
     * centered inside the bullet.
     *
     * @param text Text to draw inside the bullet. Only a single character is recommended.
     * @param enabledBulletColor Color for the bullet when in "enabled" state.
     */
    public BulletWithText(String text, Color enabledBulletColor) {
        aText = text;
        aEnabledBulletColor = enabledBulletColor;
        setPreferredSize(new Dimension(22, 22));
        setOpaque(false);
        // The x position is computed lazily on first paint because font metrics need a Graphics;
        // -1 marks it as not yet measured.
        aTextX = -1;
        setEnabled(true);
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        g2d.setColor(aBulletColor);
        // Drawn from 1,1 with diameter 21 so the circle fits inside the 22x22 preferred size.
        g2d.fillOval(1, 1, 21, 21);

        g2d.setFont(USFonts.bold(13));
        g2d.setColor(aTextColor);
        if (aTextX < 0) {
            int textWidth = g2d.getFontMetrics().stringWidth(aText);
            // Centers on x=11, the middle of the 22-pixel bullet; e.g. a 7-pixel-wide "3" starts
            // at 11 - 3 = 8. The value is cached, so the text is measured only once per instance.
            aTextX = 11 - (textWidth / 2); // center
        }
        // Baseline 16 puts bold 13-point text roughly vertically centered in the circle.
        g2d.drawString(aText, aTextX, 16);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Colors are swapped here rather than read in paint, so the constructor calls this to
        // initialize them.
        super.setEnabled(enabled);
        if (enabled) {
            aBulletColor = aEnabledBulletColor;
            aTextColor = Color.white;
        } else {
            aBulletColor = USColors.GREY_10;
            aTextColor = USColors.GREY_2;
        }
    }
}

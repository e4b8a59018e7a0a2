/*
 * Border that paints the window background: two one-pixel shadow lines across the top, then a
 * vertical fade to white below them. Its insets are zero, so it takes no space from the content.
 */
package com.velnenor.cs.ma3.updateservice.ui.window;

import com.velnenor.cs.ma3.updateservice.ui.util.USColors;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;

import javax.swing.border.Border;

class USApplicationBackground implements Border {
    
    private static final Color LIGHT_SHADOW = new Color(0xE7E7E7);
    private static final Color DARK_SHADOW = new Color(0xD6D6D6);
    
    private final Insets aInsets = new Insets(0, 0, 0, 0);
    /**
     * Gradient from 0xEEEEEE at y 2 to white at y 63, in fixed coordinates. Below y 63 it stays
     * white, and with pY 0 the fade starts right under the two lines.
     */
    private final Paint aGradientPaint = new GradientPaint(0, 2,
            new Color(0xEEEEEE), 0, 63, USColors.WHITE);
    
    @Override
    public Insets getBorderInsets(Component pC) {
        return aInsets;
    }
    
    @Override
    public boolean isBorderOpaque() {
        return true;
    }
    
    @Override
    public void paintBorder(Component pC, Graphics pG, int pX, int pY, int pWidth, int pHeight) {
        Graphics2D lGraphics2D = (Graphics2D) pG;
        
        lGraphics2D.setColor(DARK_SHADOW);
        lGraphics2D.drawLine(pX, pY, pWidth - 1, pY);
        
        lGraphics2D.setColor(LIGHT_SHADOW);
        lGraphics2D.drawLine(pX, pY + 1, pWidth - 1, pY + 1);
        
        // The previous paint is put back so that later painting on the same Graphics is not filled
        // with the gradient.
        Paint oldPaint = lGraphics2D.getPaint();
        lGraphics2D.setPaint(aGradientPaint);
        // Only the 100 pixels below the lines are filled.
        lGraphics2D.fillRect(pX, pY + 2, pWidth, 100);
        lGraphics2D.setPaint(oldPaint);
    }
}

/*
 * Translucent glass pane that covers the frame, lightens everything under it and centers one
 * component, the popup dialog, above the dimmed contents.
 */
package com.velnenor.cs.ma3.updateservice.ui.window;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

/**
 * Dims the window contents and consumes mouse and key events.
 */
class DimmedGlassPane extends JComponent {
    
    private static final long serialVersionUID = 1L;

    /**
     * The white shade of the dimmer.
     */
    private static final Color DIMM_COLOR = new Color(255, 255, 255, 180);
    
    /**
     * @param pComponentToDim the centered component
     */
    DimmedGlassPane(JComponent pComponentToDim) {
        // GridBagLayout with a single default constraint centers the child in the pane.
        setLayout(new GridBagLayout());

        // The empty listeners make this pane the target of mouse events, so clicks and moves no
        // longer reach the components underneath.
        addMouseMotionListener(new MouseMotionAdapter() {
        });
        addMouseListener(new MouseAdapter() {
        });
        addKeyListener(new KeyAdapter() {
        });
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent pE) {
            }
        });

        // Tab and the other traversal keys arrive here as key events instead of moving focus.
        setFocusTraversalKeysEnabled(false);
        setOpaque(false);
        
        GridBagConstraints lGridBagConstraints = new GridBagConstraints();
        // The 30-pixel bottom inset against 1 pixel at the top lifts the centered component about
        // 14 pixels above the middle of the pane.
        lGridBagConstraints.insets = new Insets(1, 1, 30, 1);
        add(pComponentToDim, lGridBagConstraints);
    }
    
    /**
     * The pane is not opaque, so the contents below are painted first and this white fill at alpha
     * 180 of 255 lightens them.
     */
    @Override
    protected void paintComponent(Graphics pGraphics) {
        final Graphics2D lGraphics2D = (Graphics2D) pGraphics;
        lGraphics2D.setColor(DIMM_COLOR);
        lGraphics2D.fill(getBounds());
    }
}

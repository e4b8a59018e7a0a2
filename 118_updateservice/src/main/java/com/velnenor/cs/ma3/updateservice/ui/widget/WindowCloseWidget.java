/*
 * A close button drawn by its parent component in the parent's top-right corner. It tracks press
 * and rollover state from mouse listeners it installs on the parent. It calls
 * WindowCloser.closeApplication when a left-button press and its release both land inside it. The
 * parent must call draw on each paint so the hit rectangle follows the parent's width. While
 * disabled, nothing is drawn and no mouse position counts as inside.
 */
package com.velnenor.cs.ma3.updateservice.ui.widget;

import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WindowCloseWidget {

    /**
     * The square button is 18 px on a side, 9 px from the right edge and 3 px from the top.
     */
    private static final int LENGTH = 18;
    private static final int INDENT_X = 9;
    private static final int INDENT_Y = 3;

    private final Image aEnabledImg;
    private final Image aRolloverImg;
    private final Image aPressedImg;

    private final Component aParent;
    private final WindowCloser aWindowCloser;
    private final Rectangle aWidgetRect;

    private boolean aIsEnabled = false;
    private boolean aIsRollover = false;
    private boolean aIsPressed = false;

    WindowCloseWidget(Component pParent, WindowCloser pWindowCloser) {
        // Starts at x -100, off-screen, until the first draw positions it.
        aWidgetRect = new Rectangle(-100, INDENT_Y, LENGTH, LENGTH);
        aParent = pParent;
        aWindowCloser = pWindowCloser;
        CloseMouseAdapter closeMouseAdapter = new CloseMouseAdapter();
        aParent.addMouseMotionListener(closeMouseAdapter);
        aParent.addMouseListener(closeMouseAdapter);
        aEnabledImg = ImageReader.readImage("close_enabled.png");
        aPressedImg = ImageReader.readImage("close_pressed.png");
        aRolloverImg = ImageReader.readImage("close_rollover.png");
    }

    void setEnabled(boolean pEnabled) {
        aIsEnabled = pEnabled;
    }

    void draw(Graphics2D pG2d, int pParentWidth) {
        // For example, a 400 px wide parent gives x = 400 - 9 - 18 = 373.
        int x = pParentWidth - INDENT_X - LENGTH;
        if (x != aWidgetRect.x) {
            aWidgetRect.x = x;
        }
        // The position is still updated while disabled, so hit testing is ready once the widget is
        // enabled.
        if (!aIsEnabled) {
            return;
        }
        Image img;
        // Pressed takes precedence over rollover, and rollover over the plain image.
        if (aIsPressed) {
            img = aPressedImg;
        }
        else if (aIsRollover) {
            img = aRolloverImg;
        }
        else {
            img = aEnabledImg;
        }
        pG2d.drawImage(img, x, INDENT_Y, null);
        // The passed graphics is disposed here, so the caller cannot draw with it afterwards.
        pG2d.dispose();
    }

    boolean isMouseInside(MouseEvent pEvent) {
        if (aIsEnabled) {
            Point p = pEvent.getPoint();
            return aWidgetRect.contains(p);
        }
        return false;
    }

    private void repaintWidget() {
        // Repaints only the widget's rectangle of the parent.
        aParent.repaint(aWidgetRect.x, aWidgetRect.y, aWidgetRect.width,
                aWidgetRect.height);
    }

    private class CloseMouseAdapter extends MouseAdapter {
        CloseMouseAdapter() {
        }

        @Override
        public void mousePressed(MouseEvent pEvent) {
            if (pEvent.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            // A press outside the widget clears the pressed state.
            boolean hovering = isMouseInside(pEvent);
            if (hovering != aIsPressed) {
                aIsPressed = hovering;
                repaintWidget();
            }
        }

        @Override
        public void mouseReleased(MouseEvent pEvent) {
            // Releasing outside after pressing inside cancels the close.
            if (aIsPressed && pEvent.getButton() == MouseEvent.BUTTON1) {
                aIsPressed = false;
                repaintWidget();
                if (isMouseInside(pEvent)) {
                    aWindowCloser.closeApplication();
                }
            }
        }

        @Override
        public void mouseMoved(MouseEvent pEvent) {
            boolean rollover = isMouseInside(pEvent);
            if (rollover != aIsRollover) {
                aIsRollover = rollover;
                repaintWidget();
            }
        }
    }
}

/*
 * Builds an undecorated Swing frame whose window is clipped to a rounded rectangle. Its content
 * pane carries a custom border that paints the title bar, title text, close widget and rim. That
 * border also serves as the window closer and supplies the window-closing listener, so system
 * close requests pass its enabled flag before reaching the WindowCloser set from outside. A mouse
 * adapter lets the user drag the frame by its title-bar area. A resize listener keeps the window
 * shape and the title-bar hit area matched to the frame size, and focus changes switch the title
 * bar between its focused and unfocused images.
 */
package com.velnenor.cs.ma3.updateservice.ui.widget;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.image.ImageUtils;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.AbstractBorder;

import net.miginfocom.swing.MigLayout;

/**
 * A regular frame with rounded corners.
 * <p>
 * All standard window decorations are disabled and replaced with a rounded border and title.
 */
public class RoundedFrame extends JFrame {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final long serialVersionUID = 1L;
    /**
     * Corner arc used for the window shape and for the white fill and rim drawn by the border.
     */
    private static final int FRAME_ARC = 8;
    /**
     * Height of the draggable title area; it is also the border's top inset, so content starts
     * below the title bar.
     */
    private static final int TITLE_BAR_HEIGHT = 25;
    private final JComponent aContentPane;
    private final RoundedBorder aBorder;
    /**
     * Hit area for starting a drag; its width follows the frame on resize, while its height stays
     * TITLE_BAR_HEIGHT.
     */
    private final Rectangle aTitleBarRect;
    /**
     * Null until setWindowCloser is called; until then a close request only logs a warning.
     */
    private WindowCloser aWindowCloser;

    /**
     * Sets the closer to use when the user tries to close the application using the close button
     * on the title bar.
     *
     * @param windowCloser The window closer implementation.
     */
    public void setWindowCloser(WindowCloser windowCloser) {
        aWindowCloser = windowCloser;
    }

    /**
     * Creates a new instance with the specified title.
     *
     * @param taskBarTitle The title shown in the task bar.
     */
    public RoundedFrame(String taskBarTitle) {
        setLayout(new MigLayout("fill, insets 0"));
        setUndecorated(true);
        // This is the frame's size before any setSize or pack; the resize listener below
        // recomputes the shape and the title-bar width once a real size is known.
        int width = getWidth();
        int height = getHeight();

        RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(0, 0, width, height, FRAME_ARC, FRAME_ARC);
        aTitleBarRect = new Rectangle(0, 0, width, TITLE_BAR_HEIGHT);
        setWindowShape(roundRect);

        aContentPane = new JPanel(new BorderLayout());
        aBorder = new RoundedBorder();
        aContentPane.setBorder(aBorder);
        setBackground(USColors.WHITE);
        setContentPane(aContentPane);

        FrameMovedByMouseAdapter frameMover = new FrameMovedByMouseAdapter();
        addMouseMotionListener(frameMover);
        addMouseListener(frameMover);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int newWidth = getWidth();
                int newHeight = getHeight();
                RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(0, 0, newWidth, newHeight, FRAME_ARC,
                        FRAME_ARC);
                aTitleBarRect.width = newWidth;
                setWindowShape(roundRect);
            }
        });
        setTaskbarText(taskBarTitle);
        // Calls super because this class overrides the method to ignore all operations.
        // DO_NOTHING_ON_CLOSE leaves closing entirely to the border's window listener.
        super.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(aBorder.getWindowCloseListener());
        addWindowFocusListener(new WindowFocusListener() {

            @Override
            public void windowLostFocus(WindowEvent event) {
                aBorder.setFocus(false);
            }

            @Override
            public void windowGainedFocus(WindowEvent event) {
                aBorder.setFocus(true);
            }
        });
    }

    @Override
    public void setDefaultCloseOperation(int operation) {
        // Do nothing
    }

    @Override
    public void setTitle(String title) {
        // The visible title is painted by the border, while the task-bar title is set on its own
        // through setTaskbarText.
        aBorder.setTitle(title);
    }

    /**
     * Sets the text for the title of this window when in the task bar.
     *
     * @param text The new text.
     */
    public void setTaskbarText(String text) {
        super.setTitle(text);
    }

    /**
     * Sets the close button enabled/disabled.
     *
     * @param isEnabled True for enabled, false for disabled.
     */
    public void setCloseEnabled(boolean isEnabled) {
        aBorder.setCloseEnabled(isEnabled);
    }

    /**
     * AWTUtilities is reached by reflection, so this code still loads where that class or method
     * is missing; each failure is logged as a warning and no shape is applied.
     */
    private void setWindowShape(Shape shape) {
        try {
            Class.forName("com.sun.awt.AWTUtilities").getMethod("setWindowShape", Window.class, Shape.class)
                    .invoke(null, this, shape);
        } catch (NoSuchMethodException e) {
            aLogger.warn(UpdateServiceErrorCodes.EC_B6_00A, "Failed to set window shape", e);
        } catch (SecurityException e) {
            aLogger.warn(UpdateServiceErrorCodes.EC_B6_00A, "Failed to set window shape", e);
        } catch (ClassNotFoundException e) {
            aLogger.warn(UpdateServiceErrorCodes.EC_B6_00A, "Failed to set window shape", e);
        } catch (IllegalAccessException e) {
            aLogger.warn(UpdateServiceErrorCodes.EC_B6_00A, "Failed to set window shape", e);
        } catch (InvocationTargetException e) {
            aLogger.warn(UpdateServiceErrorCodes.EC_B6_00A, "Failed to set window shape", e);
        }
    }

    /**
     * Remembers where in the frame the press happened, so a drag moves the frame without it
     * jumping under the cursor.
     */
    private class FrameMovedByMouseAdapter extends MouseAdapter {

        private boolean aIsMoving;
        private int aXoffs;
        private int aYoffs;

        FrameMovedByMouseAdapter() {
            aIsMoving = false;
            aXoffs = 0;
            aYoffs = 0;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.getButton() != MouseEvent.BUTTON1) {
                return;
            }

            // A press on the close widget does not start a drag, so clicking close does not also
            // move the window.
            if (aTitleBarRect.contains(e.getPoint()) && !aBorder.isMouseInCloseWidget(e)) {
                aIsMoving = true;
                aXoffs = e.getX();
                aYoffs = e.getY();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (!aIsMoving) {
                return;
            }

            // Example: the frame is at screen position (100, 50), the press was at (30, 10) and
            // the drag is at (45, 12); the new location is (100 + 45 − 30, 50 + 12 − 10) = (115,
            // 52), so the frame follows the mouse delta.
            Point point = ((Component) e.getSource()).getLocationOnScreen();
            int newX = point.x + e.getX() - aXoffs;
            int newY = point.y + e.getY() - aYoffs;
            setLocation(newX, newY);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Only a left-button release ends the drag, matching the check in mousePressed.
            if (e.getButton() == MouseEvent.BUTTON1) {
                aIsMoving = false;
            }
        }
    }

    /**
     * A rectangular component border with a title bar.
     */
    private class RoundedBorder extends AbstractBorder implements WindowCloser {
        private static final long serialVersionUID = 1L;
        private final transient WindowCloseWidget aWindowCloseWidget;
        private final WindowListener aWindowCloseListener;
        private final transient Image aFocusedTitleBarImage;
        private final transient Image aUnfocusedTitleBarImage;
        private final Insets aInsets;
        private String aTitle;
        private BufferedImage aBufferedImage;
        private boolean aIsCloseEnabled;
        private boolean aIsFocused;

        /**
         * Close starts disabled, so window-closing events are ignored until setCloseEnabled(true)
         * is called; focus starts as true.
         */
        private RoundedBorder() {
            aTitle = "";
            aFocusedTitleBarImage = ImageReader.readImage("window_title.png");
            aUnfocusedTitleBarImage = ImageReader.readImage("window_title_unfocused.png");
            aWindowCloseWidget = new WindowCloseWidget(RoundedFrame.this, this);
            aIsCloseEnabled = false;
            aWindowCloseListener = new WindowCloseListener();
            // The top inset reserves the title bar, and the 1-pixel sides leave room for the rim.
            aInsets = new Insets(TITLE_BAR_HEIGHT, 1, 1, 1);
            aIsFocused = true;
        }

        public void setFocus(boolean isGaining) {
            aIsFocused = isGaining;
            // AbstractBorder has no repaint, so this and the getWidth/getHeight calls below
            // resolve to the enclosing frame.
            repaint();
        }

        WindowListener getWindowCloseListener() {
            return aWindowCloseListener;
        }

        private void setCloseEnabled(boolean isEnabled) {
            aWindowCloseWidget.setEnabled(isEnabled);
            // Keeps the widget state and the flag read by WindowCloseListener the same.
            aIsCloseEnabled = isEnabled;
            repaint();
        }

        private void setTitle(String titleBarTitle) {
            aTitle = titleBarTitle;
            repaint();
        }

        private boolean isMouseInCloseWidget(MouseEvent e) {
            return aWindowCloseWidget.isMouseInside(e);
        }

        @Override
        public Insets getBorderInsets(Component c) {
            return aInsets;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (aBufferedImage == null) {
                // The off-screen title image is created only once, sized from the frame at its
                // first paint.
                aBufferedImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
                aBufferedImage = ImageUtils.toCompatibleImage(aBufferedImage);
            }

            // The title-bar image, title text and close widget are drawn into the buffer, and the
            // buffer is then copied onto g in one step.
            Graphics2D g2d = (Graphics2D) aBufferedImage.getGraphics();

            int frameWidth = getWidth();
            g.setColor(USColors.WHITE);
            // Fills the rounded area white first; the buffered title bar is drawn over its top.
            g.fillRoundRect(0, 0, width - 1, height - 1, FRAME_ARC, FRAME_ARC);

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (aIsFocused) {
                g2d.drawImage(aFocusedTitleBarImage, 0, 0, null);
            } else {
                g2d.drawImage(aUnfocusedTitleBarImage, 0, 0, null);
            }

            g2d.setFont(USFonts.bold(12));
            if (aIsFocused) {
                g2d.setColor(USColors.GREY_13);
            } else {
                g2d.setColor(USColors.GREY_9);
            }
            // Centres the text baseline in a 20-pixel band: for an ascent of 12, titleY = (20 +
            // 12) / 2 = 16. The title's x position is fixed at 65.
            int titleY = (20 + g2d.getFontMetrics().getAscent()) / 2;
            g2d.drawString(aTitle, 65, titleY);

            aWindowCloseWidget.draw(g2d, frameWidth);

            g.drawImage(aBufferedImage, 0, 0, null);
            g.setColor(new Color(0xacacac));
            // The rim is drawn last so that it lies over the edges of the buffered title bar.
            g.drawRoundRect(0, 0, width - 1, height - 1, FRAME_ARC, FRAME_ARC);
        }

        @Override
        public void closeApplication() {
            // Delegates to the frame's WindowCloser; if none has been set, the request is only
            // logged and the window stays open.
            if (aWindowCloser != null) {
                aWindowCloser.closeApplication();
            } else {
                aLogger.warn(UpdateServiceErrorCodes.EC_B6_01D,
                        "The end-user attempted to close the application but no WindowCloser has been set.");
            }
        }

        class WindowCloseListener extends WindowAdapter {
            @Override
            public void windowClosing(WindowEvent e) {
                // System close requests, such as Alt+F4, follow the same enabled flag as the close
                // button.
                if (aIsCloseEnabled) {
                    closeApplication();
                } else {
                    aLogger.debug("Ignoring user attempt to close window (using Alt+F4 or similar).");
                }
            }
        }
    }
}

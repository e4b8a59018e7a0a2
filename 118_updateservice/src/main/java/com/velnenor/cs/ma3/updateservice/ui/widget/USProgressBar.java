/*
 * A Swing component that draws a rounded bar and its filled part, animated by a looping
 * timing-framework Animator. In determinate mode the fill is value over maximum of the inner
 * width, and while the animator runs it is textured with a cached gradient image that scrolls. In
 * indeterminate mode a 99 px block slides back and forth. The inner TimingListener writes the
 * shared aOffset field and asks for repaints. paintComponent builds the gradient cache lazily and
 * hands it to ProgessIndicator, which re-renders the fill image only when its inputs change.
 */
package com.velnenor.cs.ma3.updateservice.ui.widget;

import com.velnenor.cs.ma3.updateservice.ui.util.USColors;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.Transparency;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;

/**
 * A progressbar with Update Service styling
 */
public class USProgressBar extends JComponent {
    private static final long serialVersionUID = 1L;

    private static final int  BAR_HEIGHT = 16;
    /**
     * Height of both the gradient cache and each rendered fill image; the fill is drawn 2 px below
     * the top border.
     */
    private static final int  FILL_HEIGHT = 13;

    /**
     * Milliseconds per determinate animation cycle; indeterminate mode uses 3200 instead.
     */
    private static final int TOTAL_TIME = 5000;

    private final transient Animator aAnimator;
    private BufferedImage aFillImage;
    private float aProgress = 0;
    /**
     * Written by the timing listener. In determinate mode it is a negative texture anchor; in
     * indeterminate mode it is the block's x position.
     */
    private int aOffset = 0;
    private boolean aIsIndeterminate = false;
    /**
     * Kept as long so that aProgress / aMaxValue is a float division.
     */
    private long aMaxValue = 100;
    private ProgessIndicator aProgessIndicator;

    /**
     * Construct a blank progress bar.
     */
    public USProgressBar() {
        setOpaque(false);
        // control the animation
        aAnimator = new Animator(TOTAL_TIME, new TimingListener());
        // Sets the interval in milliseconds between timing events.
        aAnimator.setResolution(8);
        aAnimator.setEndBehavior(Animator.EndBehavior.HOLD);
        aAnimator.setRepeatBehavior(Animator.RepeatBehavior.LOOP);
        // Loops until stopAnimation or setIndeterminate stops it.
        aAnimator.setRepeatCount(Animator.INFINITE);
    }

    /**
     * Initialize our backing graphics into an off-screen image for faster
     * access. This method is called lazily after we have been added to a
     * component hierarchy. This has to be done to ensure the images we create
     * are accelerated.
     */
    private void initializeCache() {
        // 450 px wide; the determinate offset runs from 0 down to -900, and the texture tiles the
        // image beyond that.
        aFillImage = getGraphicsConfiguration().createCompatibleImage(450,
                                                                      FILL_HEIGHT);
        Graphics2D g2d = (Graphics2D) aFillImage.getGraphics();
        g2d.setColor(USColors.WHITE);
        // turn on AA
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                             RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                             RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                             RenderingHints.VALUE_RENDER_QUALITY);

        // fill background with green color
        g2d.setColor(USColors.GREEN_2);
        g2d.fillRect(0, 0, 450, aFillImage.getHeight());
        // overlay gradient
        final Color color = new Color(11656584);
        g2d.setPaint(new GradientPaint(0, 0, USColors.GREEN_2, 200, 0, color, true));
        // The gradient cycles between its two colors every 200 px. It covers only x 0..400, so the
        // last 50 px stay plain green.
        g2d.fillRect(0, 0, 400, aFillImage.getHeight());
    }

    @Override
    protected void paintComponent(Graphics g) {
        GraphicsConfiguration gc = getGraphicsConfiguration();
        // The component is displayed during painting, so a graphics configuration exists for the
        // cache.
        if (aFillImage == null) {
            initializeCache();
        }
        // the cache may already have been created by the animation
        if (aProgessIndicator == null) {
            // Created once and keeps the first cache image it is given.
            aProgessIndicator = new ProgessIndicator(aFillImage, gc);
        }
        Graphics2D g2d = (Graphics2D) g;
        // turn on AA
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
        // Fill the whole bar with white color.
        g2d.setColor(USColors.WHITE);
        g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 8, 8);
        // Draw border
        g2d.setColor(USColors.GREY_9);
        // The three stacked outlines, each shifted and shrunk slightly, give the border a bevelled
        // look.
        g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 8, 8);
        g2d.setColor(USColors.GREY_7);
        g2d.drawRoundRect(0, 1, getWidth() - 1, getHeight() - 2, 7, 7);
        g2d.setColor(USColors.GREY_3);
        g2d.drawRoundRect(1, 2, getWidth() - 3, getHeight() - 3, 6, 6);
        int barX;
        int endX = 0;
        if (!aIsIndeterminate) {
            barX = 0;
            int padding = 0;
            // While animating, the full bar is 10 px shorter. For example, with width 303 and
            // progress 50 of 100, the fill is 150 px when idle and 145 px while animating.
            if (aAnimator.isRunning()) {
                padding = 10;
            }
            // A zero or negative maximum leaves the fill at 0 px.
            if (aMaxValue > 0) {
                // Draw the green bar
                endX = (int) ((getWidth() - 3 - padding) * (aProgress / aMaxValue));
            }
        }
        else{
            barX = aOffset;
            // The block is placed at the last timing offset, and the offset is then cleared before
            // the indicator reads it.
            aOffset = 0;
            endX = 99;
        }
        // Shifted 1 px right and 2 px down so the fill sits inside the border.
        g2d.drawImage(aProgessIndicator.getGreenBar(endX), barX + 1, 2, null);

        g2d.setColor(new Color(102, 102, 102));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
    }

    /**
     * Starts the progressbar
     */
    void startProgressBar() {
        // resume is used only when the animator is already running.
        if (!aAnimator.isRunning()) {
            aAnimator.start();
        } else {
            aAnimator.resume();
        }
    }

    /**
     * Stops the animation and shows the bar as full.
     */
    public void stopAnimation(){
        aAnimator.stop();
        aIsIndeterminate = false;
        // Setting 100 of 100 with the animator stopped draws a full-width, solid green fill.
        setMaximum(100);
        setValue(100);
        repaint();
    }

    public void setMaximum(long pNewMaxValue){
        // Does not clamp the current value or repaint.
        aMaxValue = pNewMaxValue;
    }

    public void setValue(int value) {
        // Values below 0 or above the current maximum are ignored silently.
        if (value < 0 || value > aMaxValue) {
            return;
        }
        aProgress = value;
        repaint();
    }

    int getValue(){
        // The fractional part is truncated.
        return (int) aProgress;
    }

    public void setIndeterminate(boolean indeterminate) {
        // Calling with the same mode while the animator runs does nothing; otherwise the animator
        // is reconfigured and restarted.
        if ((indeterminate != aIsIndeterminate) || !aAnimator.isRunning()) {
            aIsIndeterminate = indeterminate;
            aAnimator.stop();
            if (aIsIndeterminate) {
                aAnimator.setDuration(3200);
                aAnimator.setAcceleration(0.3f);
                aAnimator.setDeceleration(0.3f);
                // REVERSE with easing makes the block slow down at each end and slide back.
                aAnimator.setRepeatBehavior(Animator.RepeatBehavior.REVERSE);
            } else {
                // Forward start direction plus LOOP makes the texture always scroll one way.
                aAnimator.setStartDirection(Animator.Direction.FORWARD);
                aAnimator.setDuration(TOTAL_TIME);
                aAnimator.setAcceleration(0.0f);
                aAnimator.setDeceleration(0.0f);
                aAnimator.setRepeatBehavior(Animator.RepeatBehavior.LOOP);
            }
            aAnimator.start();
        }
    }

    private class TimingListener implements TimingTarget {

        @Override
        public void begin() {
        }

        @Override
        public void end() {
            // The next paint draws an unshifted texture.
            aOffset = 0;
        }

        @Override
        public void repeat() {
        }

        @Override
        public void timingEvent(float fraction) {
            int prevOffset = aOffset;
            if (aFillImage == null) {
                // Before the component is displayable there is no configuration, so the event is
                // skipped.
                if (getGraphicsConfiguration() == null) {
                    return;
                }
                initializeCache();
            }
            if (!aIsIndeterminate) {
                // For example, fraction 0.5 with a 450 px cache gives -(225)*2 = -450.
                aOffset = -(int) (fraction * aFillImage.getWidth()) * 2;
            }
            else {
                // For example, a 300 px bar at fraction 0.5 puts the block at x 100, so it travels
                // from 0 to width minus 100.
                aOffset = (int) (fraction * (getWidth() - 100));
            }
            // Repaints only when the offset moved by at least a whole pixel.
            if (prevOffset != aOffset) {
                repaint();
            }
        }
    }

    /**
     * Renders the fill image for a given length and caches it for reuse across paints.
     */
    private class ProgessIndicator {

        private final BufferedImage aFillImg;
        private final GraphicsConfiguration aGConfig;

        private int aLength;
        private int aLastOffset;
        private BufferedImage aCachedImage;
        private boolean aLastEnabled = true;
        private final Color aDisabledColor = new Color(12968362);

        public ProgessIndicator(BufferedImage pFillImg, GraphicsConfiguration pGConfig) {
            this.aFillImg = pFillImg;
            this.aGConfig = pGConfig;
        }

        BufferedImage getGreenBar(int pLength) {
            // Rebuilds when the length, the offset, the enabled state or the missing cache demand
            // it; otherwise the previous image is returned.
            if ((aLength != pLength) || (aLastOffset != aOffset)
                            || (null == aCachedImage)
                            || (aLastEnabled != isEnabled())) {
                aLength = pLength;
                aLastOffset = aOffset;
                aLastEnabled = isEnabled();
                // One pixel wider than the length so the outer outline drawn at width aLength
                // fits; length 0 yields a 1 px image.
                aCachedImage = aGConfig.createCompatibleImage(aLength + 1, FILL_HEIGHT, Transparency.TRANSLUCENT);

                Graphics2D g2d = (Graphics2D) aCachedImage.getGraphics();
                if (!isEnabled()) {
                    g2d.setColor(aDisabledColor);
                } else if (!aIsIndeterminate && aAnimator.isRunning()) {
                    TexturePaint texture = new TexturePaint(
                                    aFillImg,
                                    new Rectangle2D.Float(
                                                    aLastOffset,
                                                    0,
                                                    aFillImg.getWidth(),
                                                    aFillImg.getHeight()));
                    g2d.setPaint(texture);
                } else {
                    g2d.setColor(USColors.GREEN_2);
                }
                g2d.fillRoundRect(0, 0, aLength, FILL_HEIGHT, 6, 6);
                g2d.setColor(new Color(102, 102, 102));
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                     RenderingHints.VALUE_ANTIALIAS_ON);
                // Three inset outlines with falling alpha form a soft inner highlight; the grey
                // one traces the outer edge.
                g2d.setColor(new Color(255, 255, 255, 70));
                g2d.drawRoundRect(1, 1, aLength - 3, 10, 6, 6);
                g2d.setColor(new Color(255, 255, 255, 50));
                g2d.drawRoundRect(2, 2, aLength - 5, 8, 6, 6);
                g2d.setColor(new Color(255, 255, 255, 30));
                g2d.drawRoundRect(3, 3, aLength - 7, 6, 6, 6);
                g2d.setColor(new Color(100, 100, 100, 100));
                g2d.drawRoundRect(0, 0, aLength, FILL_HEIGHT - 1,
                       6, 6);

                g2d.dispose();
            }
            return aCachedImage;
        }
    }
}

/*
 * Builds two instruction animations for the LiveView accessory, one for entering DFU mode and one
 * for the ready state. Both start from a single arrow image that is read when the builder is
 * created and rotated as each method needs. Each method places its actors, hides them, and then
 * appends key frames whose call order decides when actors fade, move or are swapped.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.accessory;

import com.velnenor.cs.generic.image.ImageUtils;
import com.velnenor.cs.ma3.updateservice.ui.animation.Actor;
import com.velnenor.cs.ma3.updateservice.ui.animation.Animation;
import com.velnenor.cs.ma3.updateservice.ui.animation.BasicAnimation;
import com.velnenor.cs.ma3.updateservice.ui.animation.Fade;
import com.velnenor.cs.ma3.updateservice.ui.animation.KeyFrame;
import com.velnenor.cs.ma3.updateservice.ui.animation.MoveRelative;
import com.velnenor.cs.ma3.updateservice.ui.animation.Visibility;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;

import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Class for building the connect and ready animations for LiveView.
 */
public class LiveViewAnimationBuilder {

    /**
     * Read once for each builder instance and shared by both methods, each of which rotates it to
     * get its other arrow directions.
     */
    private final BufferedImage arrowDownRight = ImageReader.readImage("animations/arrow_down_right.png");

    /**
     * Creates the animation explaining how to put the LiveView in DFU mode.
     *
     * @return the animation
     */
    public Animation createConnectAnimation() {
        BasicAnimation animation = new BasicAnimation();

        Actor selectArrow = animation.addActor("Select arrow", ImageUtils.rotateImage(arrowDownRight, 1,
                true), 249, 36);
        Actor powerArrow = animation.addActor("Power arrow", arrowDownRight, 14, 36);
        // The loose cable starts at y 265 and is moved up 50 to y 215, the exact y of
        // cableConnected. Hiding one and showing the other in a later frame therefore causes no
        // visible jump.
        Actor cable = animation.addActor("animations/usb_cable_micro.png", 140, 265);
        Actor cableConnected = animation.addActor("animations/usb_cable_micro_connected.png", 140, 215);
        Actor liveView = animation.addActor("animations/accessory/liveview.png", 100, 120);
        // The DFU screen has the same position as liveView, so making it visible lays it over the
        // watch image.
        Actor dfuDisplay = animation.addActor("animations/accessory/liveview_dfu_display.png", 100, 120);

        animation.setInvisible(powerArrow, selectArrow, liveView, cable, cableConnected, dfuDisplay);

        animation.addFade(animation.addKeyFrame(1500), Fade.FadeType.FadeIn, liveView);
        animation.addFade(animation.addKeyFrame(1500), Fade.FadeType.FadeIn, cable);
        animation.addKeyFrame(1000).addChange(new MoveRelative(cable, 0, -50));
        animation.addFade(animation.addKeyFrame(1000), Fade.FadeType.FadeIn, selectArrow);
        // The select arrow moves from (249, 36) to (199, 86), and the power arrow later moves from
        // (14, 36) to (64, 86), so both end at the same height.
        animation.addKeyFrame(1000).addChange(new MoveRelative(selectArrow, new Point(-50, 50)));
        animation.addFade(animation.addKeyFrame(1000), Fade.FadeType.FadeIn, powerArrow);
        // This one frame moves the power arrow and also replaces the loose cable with the
        // connected one.
        KeyFrame keyFrame = animation.addKeyFrame(1000);
        keyFrame.addChange(new MoveRelative(powerArrow, new Point(50, 50)));
        keyFrame.addChange(new Visibility(cable, false));
        keyFrame.addChange(new Visibility(cableConnected, true));
        animation.addKeyFrame(1000).addChange(new Visibility(dfuDisplay, true));
        // A longer frame with no changes keeps the DFU screen on display before the fade out.
        animation.addKeyFrame(2000);
        animation.addFade(animation.addKeyFrame(1000),
                Fade.FadeType.FadeOut, cableConnected, liveView, powerArrow, selectArrow, dfuDisplay);

        return animation;
    }

    /**
     * Creates the ready animation for the LiveView.
     *
     * @return the animation
     */
    public Animation createReadyAnimation() {
        BasicAnimation animation = new BasicAnimation();
        // The power and select arrows are this image passed through rotateImage with 2 and 3, so
        // neither matches the unrotated arrows of the connect animation.
        BufferedImage powerArrowImage = ImageUtils.rotateImage(arrowDownRight, 2, true);

        // The arrows start at (195, 90) and (69, 91) and move by (50, -50) and (-50, -50), ending
        // at (245, 40) and (19, 41). These offsets are the exact negation of the moves in the
        // connect animation.
        Actor selectArrow = animation.addActor("Select arrow", ImageUtils.rotateImage(arrowDownRight, 3,
                true), 195, 90);
        Actor powerArrow = animation.addActor("Power arrow", powerArrowImage, 69, 91);

        // The ready scene starts with the cable already connected and the DFU screen over the
        // watch, and all three fade in together in the first frame.
        Actor readyCable = animation.addActor("animations/usb_cable_micro_connected.png", 140, 215);
        Actor readyWatch = animation.addActor("animations/accessory/liveview.png", 100, 120);
        Actor readyDisplay = animation.addActor("animations/accessory/liveview_dfu_display.png", 100, 120);

        animation.setInvisible(powerArrow, selectArrow, readyWatch, readyDisplay, readyCable);
        animation.addFade(animation.addKeyFrame(1500), Fade.FadeType.FadeIn, readyWatch, readyDisplay, readyCable);

        animation.addFade(animation.addKeyFrame(1000), Fade.FadeType.FadeIn, selectArrow, powerArrow);
        KeyFrame keyFrame = animation.addKeyFrame(1000);
        keyFrame.addChange(new MoveRelative(selectArrow, new Point(50, -50)));
        keyFrame.addChange(new MoveRelative(powerArrow, new Point(-50, -50)));
        animation.addFade(animation.addKeyFrame(1000),
                Fade.FadeType.FadeOut, readyCable, readyWatch, readyDisplay, powerArrow, selectArrow);
        return animation;
    }
}

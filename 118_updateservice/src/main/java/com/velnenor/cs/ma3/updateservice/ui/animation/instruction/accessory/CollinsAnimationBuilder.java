/*
 * Builds the connect instruction for a Collins-style accessory as one BasicAnimation. It creates
 * six actors, hides them all, then appends key frames in order, each holding fades, relative moves
 * or a visibility change. The placement-dependent cable and arrow images, their start points and
 * the shared slide offset all come from a CollinsStyleCableGraphics built from the connection
 * info. The press and release arrows use fixed positions.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.accessory;

import com.velnenor.cs.generic.image.ImageUtils;
import com.velnenor.cs.ma.fc.domain.product.ProductConnectionInfo;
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
 * Instruction animations for collins.
 */
public class CollinsAnimationBuilder {

    public Animation createConnectAnimation(ProductConnectionInfo connectionInfo) {
        CollinsStyleCableGraphics graphics = new CollinsStyleCableGraphics(connectionInfo);

        BufferedImage originalArrow = ImageReader
                .readImage("animations/arrow_up.png");
        // The release arrow is the up-arrow image passed through rotateImage with argument 2,
        // while the press arrow uses the image as read.
        BufferedImage draggedArrow = ImageUtils.rotateImage(originalArrow, 2,
                true);

        BasicAnimation animation = new BasicAnimation();
        // The press arrow starts at y 245, and the later MoveRelative of (0, -20) brings it to
        // 225, next to the release arrow's start at y 227.
        Actor pressArrow = animation.addActor("Press back", originalArrow, 95, 245);
        Actor releaseArrow = animation.addActor("Release back", draggedArrow, 95, 227);
        // The cable image and start point depend on the socket placement; for example, a LEFT_TOP
        // socket starts the cable at (27, 160).
        Actor movableCable = animation.addActor("Connector", graphics.getCableToProduct(),
                graphics.getCableToProductStartPosition());
        // The Collins and DFU display actors are added by image path constant rather than by a
        // pre-loaded image.
        Actor collins = animation.addActor(AccessoryImageKeys.COLLINS, 100, 160);
        Actor dfuDisplay = animation.addActor(AccessoryImageKeys.LANCE_DFU_DISPLAY, 79, 158);
        Actor cableArrow = animation.addActor("Cable arrow", graphics.getCableArrow(),
                graphics.getCableArrowStartPosition());
        // All six actors start hidden, so each one appears only through a later fade or visibility
        // change.
        animation.setInvisible(pressArrow, releaseArrow, cableArrow, collins, movableCable,
                dfuDisplay);

        // The nine key frames are appended in playback order, and their durations add up to 8500.
        KeyFrame keyFrame = animation.addKeyFrame(1500);
        animation.addFade(keyFrame, Fade.FadeType.FadeIn, collins, movableCable);
        keyFrame = animation.addKeyFrame(1000);
        animation.addFade(keyFrame, Fade.FadeType.FadeIn, cableArrow, pressArrow);
        keyFrame = animation.addKeyFrame(1000);
        keyFrame.addChange(new MoveRelative(pressArrow, 0, -20));
        keyFrame = animation.addKeyFrame(1000);
        // The cable and its arrow get the same offset in one key frame so they slide together, for
        // example 16 pixels in x for a left-side socket.
        keyFrame.addChange(new MoveRelative(movableCable, graphics
                .getCableAndCableArrowRelativeMove()));
        keyFrame.addChange(new MoveRelative(cableArrow, graphics
                .getCableAndCableArrowRelativeMove()));
        // Show the DFU display image
        keyFrame = animation.addKeyFrame(500);
        // Visibility does nothing before or during the frame and sets alpha to 1 only in after(),
        // so the display appears at the end of this 500 frame instead of fading in.
        keyFrame.addChange(new Visibility(dfuDisplay, true));
        keyFrame = animation.addKeyFrame(500);
        // Fading out the cable arrow and press arrow in the same frame that fades in the release
        // arrow swaps one arrow for the other.
        animation.addFade(keyFrame, Fade.FadeType.FadeOut, cableArrow, pressArrow);
        animation.addFade(keyFrame, Fade.FadeType.FadeIn, releaseArrow);
        keyFrame = animation.addKeyFrame(1000);
        keyFrame.addChange(new MoveRelative(releaseArrow, new Point(0, 20)));
        keyFrame.addChange(new MoveRelative(releaseArrow, new Point(0, 20)));
        keyFrame = animation.addKeyFrame(1000);
        keyFrame = animation.addKeyFrame(1000);
        // The cable arrow and press arrow were already faded out earlier, so only the four actors
        // still shown are listed here.
        animation.addFade(keyFrame, Fade.FadeType.FadeOut, movableCable, collins, releaseArrow,
                dfuDisplay);
        return animation;
    }

}

/*
 * Builds the instruction animation for connecting the Costanza accessory. Arrow images come from
 * rotating one up-arrow resource, and actors are placed at fixed pixel positions and then hidden.
 * Key frames are then appended one after another, and the order of these calls sets when each
 * actor fades in, moves or fades out. Each call builds and returns a new BasicAnimation and keeps
 * no state between calls.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.accessory;

import com.velnenor.cs.generic.image.ImageUtils;
import com.velnenor.cs.ma3.updateservice.ui.animation.Actor;
import com.velnenor.cs.ma3.updateservice.ui.animation.Animation;
import com.velnenor.cs.ma3.updateservice.ui.animation.BasicAnimation;
import com.velnenor.cs.ma3.updateservice.ui.animation.Fade;
import com.velnenor.cs.ma3.updateservice.ui.animation.KeyFrame;
import com.velnenor.cs.ma3.updateservice.ui.animation.MoveRelative;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;

import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Class for building animations for Costanza.
 */
public class CostanzaAnimationBuilder {

    /**
     * Creates the animation explaining how to connect Costanza.
     *
     * @return the animation
     */
    public Animation createConnectAnimation() {

        BufferedImage arrowRight =
                ImageUtils.rotateImage(ImageReader.readImage("animations/arrow_up.png"), 1, true);
        // The press arrow is rotated from arrowRight rather than from the resource, so its final
        // direction comes from both rotation calls in turn.
        BufferedImage pressArrow = ImageUtils.rotateImage(arrowRight, 2, true);
        BufferedImage usbMicro = ImageUtils.rotateImage(ImageReader.readImage("animations/accessory/usb_micro.png"),
                3, true);

        BasicAnimation animation = new BasicAnimation();

        // Actors given a resource path are read from that path, while actors given a label and an
        // image use images that were rotated in code.
        Actor usbToPc = animation.addActor("animations/accessory/usb_to_pc.png", 116, 257);
        Actor pressPower = animation.addActor("Press power", pressArrow, 215, 50);
        Actor releasePower = animation.addActor("Release power", arrowRight, 203, 50);
        Actor cable = animation.addActor("animations/accessory/cable.png", 0, 67);
        Actor costanza = animation.addActor("animations/accessory/costanza.png", 80, 15);
        Actor usbPlug = animation.addActor("USB Micro", usbMicro, 25, 58);
        Actor pc = animation.addActor("animations/accessory/pc.png", 180, 130);
        Actor cableArrow = animation.addActor("Cable arrow", arrowRight, 20, 10);

        // Every actor starts hidden so that the fade-in frames below are what reveal them.
        animation.setInvisible(pressPower, releasePower, cableArrow, costanza, usbToPc, pc, cable, usbPlug);

        animation.addFade(animation.addKeyFrame(1500), Fade.FadeType.FadeIn, costanza, pc, cable, usbToPc, usbPlug);
        animation.addFade(animation.addKeyFrame(1000), Fade.FadeType.FadeIn, pressPower, cableArrow);
        KeyFrame firstMoveFrame = animation.addKeyFrame(1000);
        // The plug and the cable arrow move right in the same frame, by 12 and 20 pixels, so the
        // arrow follows the plug as it goes in.
        firstMoveFrame.addChange(new MoveRelative(usbPlug, 12, 0));
        firstMoveFrame.addChange(new MoveRelative(cableArrow, 20, 0));
        // The press arrow goes from x 215 to 198, and the release arrow later goes from x 203 to
        // 223, so the two arrows move in opposite directions.
        animation.addKeyFrame(500).addChange(new MoveRelative(pressPower, -17, 0));
        // A single frame fades out the press and cable arrows and fades in the release arrow, so
        // the swap shows as one step.
        KeyFrame secondKeyFrame = animation.addKeyFrame(1000);
        animation.addFade(secondKeyFrame, Fade.FadeType.FadeOut, pressPower, cableArrow);
        animation.addFade(secondKeyFrame, Fade.FadeType.FadeIn, releasePower);
        animation.addKeyFrame(1000).addChange(new MoveRelative(releasePower, new Point(20, 0)));
        animation.addFade(animation.addKeyFrame(1000), Fade.FadeType.FadeOut, releasePower);
        // This frame has no changes, so the finished scene stays on screen for one more step
        // before everything fades out.
        animation.addKeyFrame(1000);
        animation.addFade(animation.addKeyFrame(1000), Fade.FadeType.FadeOut, cable, usbToPc, usbPlug, pc, costanza);

        return animation;
    }
}

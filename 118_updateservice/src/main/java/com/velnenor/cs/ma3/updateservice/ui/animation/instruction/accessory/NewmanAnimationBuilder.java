/*
 * Builds the instruction animation for putting the Newman accessory into DFU mode. Arrow images
 * come from rotating the up-arrow resource, and actors are placed at fixed positions and mostly
 * hidden. Key frames are then appended in call order to fade actors in, press and release the
 * power arrow, slide the connector, show the DFU screen, and fade everything out.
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
 * Class for building animations for Newman.
 */
public class NewmanAnimationBuilder {

    /**
     * Creates the animation explaining how to put Newman in DFU mode.
     *
     * @return the animation
     */
    public Animation createConnectAnimation() {

        BufferedImage arrowUp = ImageReader.readImage("animations/arrow_up.png");
        BufferedImage arrowRight = ImageUtils.rotateImage(arrowUp, 1, true);
        // The press arrow is rotated from arrowRight rather than from the resource, so its
        // direction comes from both rotation calls in turn.
        BufferedImage pressArrow = ImageUtils.rotateImage(arrowRight, 2, true);

        BasicAnimation animation = new BasicAnimation();

        Actor usbToPc = animation.addActor("animations/accessory/usb_to_pc.png", 80, 257);
        Actor pressPower = animation.addActor("Press power", pressArrow, 175, 50);
        Actor releasePower = animation.addActor("Release power", arrowRight, 165, 50);
        Actor cable = animation.addActor("animations/accessory/newman_cable.png", 0, 67);
        Actor newman = animation.addActor("animations/accessory/newman.png", 55, 20);
        // The DFU screen uses the same position as the newman image, so showing it lays it over
        // the device.
        Actor newmanDfuDisplay = animation.addActor("animations/accessory/newman_dfu_display.png", 55, 20);
        Actor pc = animation.addActor("animations/accessory/pc.png", 180, 130);
        Actor cableArrow = animation.addActor("Cable arrow", arrowRight, 120, 200);

        animation.setInvisible(pressPower, releasePower, cableArrow, newman, usbToPc, cable, newmanDfuDisplay);

        animation.addFade(animation.addKeyFrame(1500), Fade.FadeType.FadeIn, newman, cable, usbToPc, pc);
        animation.addFade(animation.addKeyFrame(1000), Fade.FadeType.FadeIn, cableArrow, pressPower);
        // The press arrow moves from x 175 to 160, and the release arrow later moves from x 165 to
        // 185.
        animation.addKeyFrame(1000).addChange(new MoveRelative(pressPower, -15, 0));
        KeyFrame firstMoveFrame = animation.addKeyFrame(1000);
        // Here the PC-side connector moves, not a plug on the device: usbToPc goes from x 80 to
        // 118 while the cable arrow goes from x 120 to 150.
        firstMoveFrame.addChange(new MoveRelative(usbToPc, 38, 0));
        firstMoveFrame.addChange(new MoveRelative(cableArrow, 30, 0));
        // This half-length frame swaps the arrows, fading out the press and cable arrows while the
        // release arrow fades in.
        KeyFrame secondKeyFrame = animation.addKeyFrame(500);
        animation.addFade(secondKeyFrame, Fade.FadeType.FadeOut, cableArrow, pressPower);
        animation.addFade(secondKeyFrame, Fade.FadeType.FadeIn, releasePower);
        KeyFrame thirdKeyFrame = animation.addKeyFrame(1000);
        thirdKeyFrame.addChange(new MoveRelative(releasePower, new Point(20, 0)));
        // The DFU screen appears in the same frame as the release arrow's move, with no fade.
        thirdKeyFrame.addChange(new Visibility(newmanDfuDisplay, true));
        // A frame with no changes holds the DFU scene before the last fade out.
        animation.addKeyFrame(1000);
        animation.addFade(animation.addKeyFrame(1000), Fade.FadeType.FadeOut, cable, usbToPc, pc, newman, releasePower,
                newmanDfuDisplay);

        return animation;
    }

}

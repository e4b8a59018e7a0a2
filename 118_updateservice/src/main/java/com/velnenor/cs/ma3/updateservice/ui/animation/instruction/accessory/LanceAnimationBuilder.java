/*
 * Builds the instruction animation for putting the Lance accessory into DFU mode. A down arrow is
 * made by rotating the up-arrow resource, and actors are placed at fixed positions and mostly
 * hidden. Key frames are then appended in call order to fade actors in, move the plug and arrows,
 * and reveal the DFU screen before a final fade out.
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
 * Class for building the animation for lance.
 */
public class LanceAnimationBuilder {

    /**
     * Creates the animation explaining how to put the Lance in DFU mode.
     *
     * @return the animation
     */
    public Animation createConnectAnimation() {
        BufferedImage arrowUp = ImageReader.readImage("animations/arrow_up.png");
        // The down arrow is the up-arrow image passed through rotateImage with 2, so both arrows
        // share one resource.
        BufferedImage arrowDown = ImageUtils.rotateImage(arrowUp, 2, true);

        BasicAnimation animation = new BasicAnimation();

        Actor pressBack = animation.addActor("Press back", arrowDown, 70, 54);
        Actor releaseBack = animation.addActor("Release back", arrowUp, 70, 72);
        Actor cable = animation.addActor("animations/accessory/lance_cable.png", 0, 10);
        Actor usbMicro = animation.addActor("animations/accessory/usb_micro.png", 40, 50);
        Actor lance = animation.addActor("animations/accessory/lance.png", 8, 120);
        // The DFU screen sits at y 119, one pixel above the lance image at y 120, and is later
        // shown by a Visibility change instead of a fade.
        Actor dfuDisplay = animation.addActor("animations/accessory/lance_dfu_display.png", 8, 119);
        Actor pc = animation.addActor("animations/accessory/pc.png", 180, 130);
        Actor cableArrow = animation.addActor("Cable arrow", arrowDown, 30, 20);

        animation.setInvisible(pressBack, releaseBack, cableArrow, lance, cable, usbMicro, dfuDisplay);

        animation.addFade(animation.addKeyFrame(1500), Fade.FadeType.FadeIn, lance, cable, usbMicro, pc);

        animation.addFade(animation.addKeyFrame(1000), Fade.FadeType.FadeIn, cableArrow, pressBack);
        // The press arrow moves from y 54 to 74.
        animation.addKeyFrame(1000).addChange(new MoveRelative(pressBack, 0, 20));

        {
            // Each braced block gives its own scope to kf, so the same name can be used again for
            // every frame.
            KeyFrame kf = animation.addKeyFrame(1000);
            // The plug and the cable arrow move down 16 together, from y 50 to 66 and from y 20 to
            // 36.
            kf.addChange(new MoveRelative(usbMicro, 0, 16));
            kf.addChange(new MoveRelative(cableArrow, 0, 16));
        }

        {
            // This shorter half-length frame fades out the press and cable arrows and fades in the
            // release arrow at the same time.
            KeyFrame kf = animation.addKeyFrame(500);
            animation.addFade(kf, Fade.FadeType.FadeOut, cableArrow, pressBack);
            animation.addFade(kf, Fade.FadeType.FadeIn, releaseBack);
        }

        {
            KeyFrame kf = animation.addKeyFrame(1000);
            // Two offsets, (20, 0) and (0, -20), are added to releaseBack in one frame, and the
            // DFU screen is shown in that same frame.
            kf.addChange(new MoveRelative(releaseBack, new Point(20, 0)));
            kf.addChange(new MoveRelative(releaseBack, new Point(0, -20)));
            kf.addChange(new Visibility(dfuDisplay, true));
        }

        // A frame with no changes holds the DFU scene before the last fade out.
        animation.addKeyFrame(1000);
        animation.addFade(animation.addKeyFrame(1000), Fade.FadeType.FadeOut, cable, usbMicro, pc, lance, releaseBack,
                dfuDisplay);

        return animation;
    }
}

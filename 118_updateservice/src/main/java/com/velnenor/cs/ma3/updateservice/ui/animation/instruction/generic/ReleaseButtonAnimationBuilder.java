/*
 * Builds an animation that shows how to release a flash-mode button, using the product images and
 * positions held by the base builder and its product info. It reads the release arrow image first,
 * because the arrow's press position depends on the image height and the arrow's start position
 * depends on that press position. Four actors are added hidden and then revealed, moved and faded
 * by key frames in the order they are added. The animation fades in the scene and the arrow, moves
 * the button and arrow back out, moves the arrow to its start point, holds, and fades everything
 * out. The finished animation is then shifted by the caller's offset.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma3.updateservice.ui.animation.Actor;
import com.velnenor.cs.ma3.updateservice.ui.animation.Animation;
import com.velnenor.cs.ma3.updateservice.ui.animation.AnimationUtil;
import com.velnenor.cs.ma3.updateservice.ui.animation.BasicAnimation;
import com.velnenor.cs.ma3.updateservice.ui.animation.Fade;
import com.velnenor.cs.ma3.updateservice.ui.animation.KeyFrame;
import com.velnenor.cs.ma3.updateservice.ui.animation.MoveAbsolute;
import com.velnenor.cs.ma3.updateservice.ui.animation.MoveRelative;

import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Builds animation for a button being released.
 */
class ReleaseButtonAnimationBuilder extends AbstractProductAnimationBuilder {

    /**
     * The button being released; Button_VolDown skips the step that moves the button back out.
     */
    private final FlashModeButton aFlashModeButton;

    /**
     * Creates a ReleaseButtonAnimationBuilder object.
     *
     * @param productAnimationInfo
     *            The product animation info.
     * @param flashModeButton
     *            The flash mode button that should be released.
     */
    ReleaseButtonAnimationBuilder(ProductAnimationInfo productAnimationInfo, FlashModeButton flashModeButton) {
        super(productAnimationInfo);
        aFlashModeButton = flashModeButton;
    }

    @Override
    Animation createAnimation(Point offset) {
        Point buttonArrowStart, buttonArrowPressPos;
        BufferedImage releaseArrow = aProductInfo.getReleaseArrowImage();
        buttonArrowPressPos = aProductInfo.getFlashModeButtonPressPosition(releaseArrow.getHeight());
        buttonArrowStart = aProductInfo.getArrowStartPosition(buttonArrowPressPos);
        // The product info classes shown build a new Point on each call, so translating it below
        // changes no stored value.
        Point buttonPos = aProductInfo.getFlashModeButtonPosition();

        // Button starts in its pressed-in position
        buttonPos.translate(-2, 2);

        BasicAnimation anim = new BasicAnimation();
        Actor cable = anim.addActor("Cable", aCableImg, aCableEndPos);
        Actor product = anim.addActor("Product", aProductImg, aOrigo);
        Actor button = anim.addActor("Button", aButtonImg, buttonPos);
        Actor releaseButtonArrow = anim.addActor("Button Arrow", releaseArrow, buttonArrowPressPos);

        // Every actor starts hidden, so the fade-in frames decide when each one appears.
        anim.setInvisible(cable, product, button, releaseButtonArrow);

        // Show
        KeyFrame keyFrame1 = anim.addKeyFrame(1500);
        anim.addFade(keyFrame1, Fade.FadeType.FadeIn, product, cable, button);
        // The variable is reused for a second frame, so the arrow fades in only after the product,
        // cable and button have appeared.
        keyFrame1 = anim.addKeyFrame(1000);
        keyFrame1.addChange(new Fade(releaseButtonArrow, Fade.FadeType.FadeIn));

        // Release the button
        if (aFlashModeButton != FlashModeButton.Button_VolDown) {
            // For Button_VolDown this frame is skipped, so the button keeps its pressed-in offset
            // and the arrow does not shift.
            KeyFrame pushButtonKeyframe = anim.addKeyFrame(500);
            // Undoes the (-2, 2) pressed-in offset, so the button ends at the product info
            // position, for example (63, 179) from (61, 181); the arrow moves with it.
            Point buttonMovement = new Point(2, -2);
            pushButtonKeyframe.addChange(new MoveRelative(button, buttonMovement));
            pushButtonKeyframe.addChange(new MoveRelative(releaseButtonArrow, buttonMovement));
        }
        keyFrame1 = anim.addKeyFrame(1000);

        // Move arrow
        keyFrame1.addChange(new MoveAbsolute(releaseButtonArrow, buttonArrowStart));

        // A frame with no changes holds the current picture for its duration.
        anim.addKeyFrame(2000);

        KeyFrame keyFrame2 = anim.addKeyFrame(1000);
        anim.addFade(keyFrame2, Fade.FadeType.FadeOut, cable, product, button, releaseButtonArrow);

        // The offset is applied only after every actor and frame exists, so all start positions
        // and moves are shifted together.
        AnimationUtil.translateAnimation(anim, offset.x, offset.y);

        return anim;
    }
}

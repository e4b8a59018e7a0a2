/*
 * Builds the connect-instruction animation for one product. The product fades in, then its
 * flash-mode button, and then an arrow that moves onto the button. For most buttons the button and
 * arrow then shake together to show a press. After that a cable and its arrow fade in and slide to
 * their end positions, a pause follows, and all five actors fade out. Positions come from the
 * product info and from cable fields on the base builder.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma3.updateservice.ui.animation.Actor;
import com.velnenor.cs.ma3.updateservice.ui.animation.Animation;
import com.velnenor.cs.ma3.updateservice.ui.animation.AnimationUtil;
import com.velnenor.cs.ma3.updateservice.ui.animation.BasicAnimation;
import com.velnenor.cs.ma3.updateservice.ui.animation.Fade;
import com.velnenor.cs.ma3.updateservice.ui.animation.Fade.FadeType;
import com.velnenor.cs.ma3.updateservice.ui.animation.KeyFrame;
import com.velnenor.cs.ma3.updateservice.ui.animation.MoveAbsolute;
import com.velnenor.cs.ma3.updateservice.ui.animation.MoveRelative;

import java.awt.Point;
import java.awt.image.BufferedImage;

class ConnectProductAnimationBuilder extends AbstractProductAnimationBuilder {

    /**
     * Flash-mode button of the product; it is read only to decide whether the press shake is
     * added.
     */
    private final FlashModeButton aFlashButton;

    ConnectProductAnimationBuilder(ProductAnimationInfo productInfo, FlashModeButton flashButton) {
        super(productInfo);
        aFlashButton = flashButton;
    }

    @Override
    Animation createAnimation(Point position) {

        BufferedImage aButtonArrowImage = aProductInfo.getConnectArrowImage();
        // The arrow's press position depends on the arrow image's height. The start position is
        // then derived from that press position, so the arrow later moves from start to press.
        Point buttonArrowPressPos
                = aProductInfo.getFlashModeButtonPressPosition(aButtonArrowImage.getHeight());
        Point aButtonArrowStartPos = aProductInfo.getArrowStartPosition(buttonArrowPressPos);

        BasicAnimation anim = new BasicAnimation();
        Actor cable;
        Actor product;
        Actor cableArrow;
        Actor button;
        Actor buttonArrow;
        // Each actor is added and handed to setInvisible in a single call. The assignments inside
        // the argument list keep references that later keyframes use to fade or move each actor.
        anim.setInvisible(
                cable = anim.addActor("Cable", aCableImg, aCableStartPos),
                product = anim.addActor("Product", aProductImg, aOrigo),
                cableArrow = anim.addActor("Cable Arrow", aCableArrowImg, aCableArrowStartPos),
                button = anim.addActor("Button", aButtonImg, aProductInfo.getFlashModeButtonPosition()),
                buttonArrow = anim.addActor("Button Arrow", aButtonArrowImage, aButtonArrowStartPos)
                );

        {// Phone and buttons.
            {
                // Keyframes are added in the order they appear here, each with its own duration
                // argument, such as 1500 for the product fade-in.
                KeyFrame kf = anim.addKeyFrame(1500);
                anim.addFade(kf, FadeType.FadeIn, product);
            }

            {
                KeyFrame kf = anim.addKeyFrame(1000);
                anim.addFade(kf, FadeType.FadeIn, button);
            }

            {
                KeyFrame kf = anim.addKeyFrame(1000);
                kf.addChange(new Fade(buttonArrow, FadeType.FadeIn));
            }

            {
                KeyFrame kf = anim.addKeyFrame(1000);
                // The arrow jumps from its start position to the press position computed above.
                kf.addChange(new MoveAbsolute(buttonArrow, buttonArrowPressPos));
            }
            // Press the button, except for the volume-down button.
            if(aFlashButton != FlashModeButton.Button_VolDown) {
                {
                    // The same (-2, 2) offset is applied to the button and its arrow in one
                    // keyframe so they stay aligned. Volume-down gets no such keyframe, so its
                    // sequence goes straight on to the cable.
                    KeyFrame kf = anim.addKeyFrame(500);
                    Point shake = new Point(-2, 2);
                    kf.addChange(new MoveRelative(button, shake));
                    kf.addChange(new MoveRelative(buttonArrow, shake));
                }
            }
        }

        {// Cable.
            {
                KeyFrame kf = anim.addKeyFrame(1500);
                anim.addFade(kf, FadeType.FadeIn, cable);
            }

            {
                KeyFrame kf = anim.addKeyFrame(1000);
                anim.addFade(kf, FadeType.FadeIn, cableArrow);
            }

            {
                KeyFrame kf = anim.addKeyFrame(1000);
                // The cable and its arrow move in the same keyframe, so they reach their end
                // positions together.
                kf.addChange(new MoveAbsolute(cable, aCableEndPos));
                kf.addChange(new MoveAbsolute(cableArrow, aCableArrowEndPos));
            }
        }

        // This keyframe carries no changes and only holds the connected state before the fade-out.
        anim.addKeyFrame(2000); // Wait.
        // Fade out.
        {
            KeyFrame kf = anim.addKeyFrame(1000);
            anim.addFade(kf, FadeType.FadeOut, cable, cableArrow, product, button, buttonArrow);
        }

        // Actors were placed around aOrigo, so the finished animation is shifted by the requested
        // x and y.
        AnimationUtil.translateAnimation(anim, position.x, position.y);
        return anim;
    }
}

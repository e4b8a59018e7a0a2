/*
 * Plays a single overview image in three keyframes: a fade-in, a hold, and a fade-out, each with a
 * duration argument of 5000.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma3.updateservice.ui.animation.Actor;
import com.velnenor.cs.ma3.updateservice.ui.animation.BasicAnimation;
import com.velnenor.cs.ma3.updateservice.ui.animation.Fade.FadeType;
import com.velnenor.cs.ma3.updateservice.ui.animation.KeyFrame;

public class PcCardConnectAnimation extends BasicAnimation {

    private final Actor aOverview;

    public PcCardConnectAnimation() {
        aOverview = addActor("animations/pc_card_overview.png", 0, 50);

        {
            KeyFrame kf = addKeyFrame(5000);
            addFade(kf, FadeType.FadeIn, aOverview);
        }
        // This keyframe has no changes, so the overview stays fully shown between the two fades.
        addKeyFrame(5000);
        {
            KeyFrame kf = addKeyFrame(5000);
            addFade(kf, FadeType.FadeOut, aOverview);
        }
    };
}

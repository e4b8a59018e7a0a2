/*
 * Fades the MIS image in, holds it, then fades it out.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma3.updateservice.ui.animation.Actor;
import com.velnenor.cs.ma3.updateservice.ui.animation.BasicAnimation;
import com.velnenor.cs.ma3.updateservice.ui.animation.Fade;

/**
 * Animation instruction for how to set up MIS.
 * 
 */
@SuppressWarnings("javadoc")
public class ConnectMisAnimation extends BasicAnimation {

    public ConnectMisAnimation() {
        // The MIS actor is placed at (0, 140) before any key frame is added.
        Actor mis = addActor(AnimationImageKeys.MIS, 0, 140);

        addKeyFrame(2000).addChange(new Fade(mis, Fade.FadeType.FadeIn));

        // No change is attached to this key frame, so the image stays fully shown for its
        // duration.
        addKeyFrame(5000); // Pause time
        addKeyFrame(2000).addChange(new Fade(mis, Fade.FadeType.FadeOut));
    }
}

package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.wm;

import com.velnenor.cs.ma.domain.product.InstructionType;
import com.velnenor.cs.ma3.updateservice.ui.animation.Actor;
import com.velnenor.cs.ma3.updateservice.ui.animation.BasicAnimation;
import com.velnenor.cs.ma3.updateservice.ui.animation.Fade.FadeType;
import com.velnenor.cs.ma3.updateservice.ui.animation.KeyFrame;
import com.velnenor.cs.ma3.updateservice.ui.animation.MoveRelative;
import com.velnenor.cs.ma3.updateservice.ui.animation.Visibility;
import com.velnenor.cs.ma3.updateservice.ui.animation.instruction.common.CommonAnimationImageKeys;

/**
 * Animation instruction for how to connect a Windows Mobile phone (X1, X2) in flash mode: the
 * volume and power buttons are pressed and held, then the USB cable is connected to the phone.
 * The X1 is connected with a mini USB cable while the buttons are still held; the X2 is connected
 * with a micro USB cable once the logo is shown.
 */
public class ConnectWinMobileAnimation extends BasicAnimation {

    private static final String DIR = "animations/wm/";

    private static final String PHONE_X1 = DIR + "x1.png";

    private static final String PHONE_X2 = DIR + "x2.png";

    private static final String X2_LOGO_DISPLAY = DIR + "x2_logo_display.png";

    private static final String USB_CABLE_MINI = "animations/usb_cable_mini.png";

    /**
     * Pixels the press arrows move onto the buttons.
     */
    private static final int PRESS_DISTANCE = 15;

    /**
     * Pixels the cable and its arrow travel up into the socket.
     */
    private static final int CABLE_DISTANCE = 40;

    /**
     * @param pInstructionType {@link InstructionType#X1} or {@link InstructionType#X2}; any other
     *            type gets the X1 animation.
     */
    public ConnectWinMobileAnimation(InstructionType pInstructionType) {
        boolean tIsX2 = pInstructionType == InstructionType.X2;

        Actor phone = addActor(tIsX2 ? PHONE_X2 : PHONE_X1, 70, 20);
        // The logo overlay has the position of the phone image so that it covers the display.
        Actor logoDisplay = addActor(X2_LOGO_DISPLAY, 70, 20);
        // Volume button on the left side, power button on the top of the phone.
        Actor pressVolume = addActor(CommonAnimationImageKeys.ARROW_DOWN_RIGHT, 20, 70);
        Actor pressPower = addActor(CommonAnimationImageKeys.ARROW_DOWN_RIGHT, 150, -10);
        Actor cable = addActor(tIsX2 ? CommonAnimationImageKeys.USB_CABLE_MICRO : USB_CABLE_MINI, 125, 320);
        Actor cableArrow = addActor(CommonAnimationImageKeys.ARROW_UP, 75, 330);

        setInvisible(phone, logoDisplay, pressVolume, pressPower, cable, cableArrow);

        addFade(addKeyFrame(1500), FadeType.FadeIn, phone);
        addFade(addKeyFrame(1000), FadeType.FadeIn, pressVolume, pressPower);
        {
            // Both buttons are pressed at the same time.
            KeyFrame kf = addKeyFrame(1000);
            kf.addChange(new MoveRelative(pressVolume, PRESS_DISTANCE, PRESS_DISTANCE));
            kf.addChange(new MoveRelative(pressPower, PRESS_DISTANCE, PRESS_DISTANCE));
        }
        if (tIsX2) {
            // The X2 is connected once the logo is shown; the buttons are then released.
            addKeyFrame(1000).addChange(new Visibility(logoDisplay, true));
            addFade(addKeyFrame(1000), FadeType.FadeOut, pressVolume, pressPower);
        } else {
            // The X1 buttons are held while the cable is connected.
            addKeyFrame(1000);
        }

        addFade(addKeyFrame(1000), FadeType.FadeIn, cable, cableArrow);
        {
            KeyFrame kf = addKeyFrame(1000);
            kf.addChange(new MoveRelative(cable, 0, -CABLE_DISTANCE));
            kf.addChange(new MoveRelative(cableArrow, 0, -CABLE_DISTANCE));
        }

        // Holds the finished picture before the fade-out.
        addKeyFrame(2000);
        if (tIsX2) {
            addFade(addKeyFrame(1000), FadeType.FadeOut, phone, logoDisplay, cable, cableArrow);
        } else {
            addFade(addKeyFrame(1000), FadeType.FadeOut, phone, pressVolume, pressPower, cable, cableArrow);
        }
    }
}

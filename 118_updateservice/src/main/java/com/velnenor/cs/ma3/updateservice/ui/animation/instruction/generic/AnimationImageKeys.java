/*
 * Resource paths for images used only by the generic product animations, each passed to
 * ImageReader.readImage. Because it extends CommonAnimationImageKeys, the shared arrow and micro
 * USB cable keys are reached through this interface as well. getCableImageName and
 * getFlashModeButtonImageName map enum values to these keys, and each product info subclass passes
 * one product image key to its super constructor.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma3.updateservice.ui.animation.instruction.common.CommonAnimationImageKeys;

/**
 * Holds all animation image keys, to make sure they always exists.
 * 
 * 
 */
@SuppressWarnings("javadoc")
interface AnimationImageKeys extends CommonAnimationImageKeys {

    /** USB image key */
    public static final String USB_CABLE_MINI = "animations/usb_cable_mini.png";

    /**
     * Chosen by getCableImageName for the FastPort socket type.
     */
    public static final String USB_CABLE_FASTPORT = "animations/usb_cable_fastport.png";

    public static final String BUTTON_2 = "animations/button_2.png";

    public static final String BUTTON_5 = "animations/button_5.png";

    public static final String BUTTON_C = "animations/button_c.png";

    public static final String BUTTON_C_QWERTY = "animations/button_c_qwerty.png";

    public static final String BUTTON_BACK = "animations/button_back.png";

    public static final String BUTTON_BACK_LEFT = "animations/button_back_left.png";

    public static final String BUTTON_GENERIC = "animations/button_generic.png";

    public static final String BUTTON_CALL = "animations/button_call.png";

    /**
     * An alias, so the home button uses the same image as the generic button.
     */
    public static final String BUTTON_HOME = BUTTON_GENERIC;

    public static final String BUTTON_VOLUME = "animations/button_volume.png";

    /**
     * Faded in and out by ConnectMisAnimation.
     */
    public static final String MIS = "animations/mis.png";

    // Product images
    public static final String PHONE_QWERTY = "animations/phone_qwerty.png";
    /**
     * Product images are given as the productImage argument of AbstractProductAnimationInfo;
     * ClamshellPhoneInfo uses PHONE_CLAMSHELL.
     */
    public static final String PHONE_TOUCH_3_BUTTONS = "animations/phone_touch_3_buttons.png";
    public static final String PHONE_TOUCH_1_BUTTON = "animations/phone_touch_1_button.png";
    public static final String PHONE_TOUCH_ROUNDED_3_BUTTONS = "animations/phone_touch_rounded_3_buttons.png";
    public static final String PHONE_TOUCH_ANGULAR_0_BUTTONS = "animations/phone_touch_angular_0_buttons.png";
    public static final String PHONE_TOUCH_ANGULAR_0_BUTTONS_TRANSPARENT_BELT =
        "animations/phone_touch_angular_0_buttons_transparent_belt.png";
    public static final String PHONE_TOUCH_ROUNDED_4_BUTTONS = "animations/phone_touch_rounded_4_buttons.png";
    public static final String PHONE_CLAMSHELL = "animations/phone_clamshell.png";
    public static final String PHONE_SLIDER = "animations/phone_slider.png";
    public static final String PHONE_SLIDER_OPEN = "animations/phone_slider_open.png";
    public static final String PHONE_GENERIC = "animations/phone_generic.png";
    public static final String PHONE_STICK = "animations/phone_stick.png";
    public static final String PC_CARD_OVERVIEW = "animations/pc_card_overview.png";
    public static final String TABLET_TOUCH_ANGULAR_0_BUTTONS = "animations/tablet_touch_angular_0_buttons.png";

}

package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.common;

/**
 * Holds all image keys, for images which is not specific for a single animation.
 *
 */
public interface CommonAnimationImageKeys {

    /**
     * Keys are resource paths passed to ImageReader.readImage, so the value must match the bundled
     * file path exactly.
     */
    public static final String ARROW_UP = "animations/arrow_up.png";

    public static final String ARROW_DOWN_RIGHT = "animations/arrow_down_right.png";

    public static final String USB_CABLE_MICRO = "animations/usb_cable_micro.png";

    public static final String USB_CABLE_MICRO_CONNECTED = "animations/usb_cable_micro_connected.png";
}

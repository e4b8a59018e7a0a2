/*
 * Holds resource paths for the accessory animation images, each built by appending a file name to
 * the shared DIR prefix, so relocating the folder needs only DIR changed. As interface fields they
 * are implicitly public static final. The interface is package-private, so only classes in this
 * package can use these keys, and it also inherits the common animation keys.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.accessory;

import com.velnenor.cs.ma3.updateservice.ui.animation.instruction.common.CommonAnimationImageKeys;

/**
 * Image keys for the accessory animations.
 */
interface AccessoryImageKeys extends CommonAnimationImageKeys {
    // CHECKSTYLE:OFF Just a list

    // generic
    final static String DIR = "animations/accessory/";

    // lance
    final static String PC = DIR + "pc.png";
    final static String LANCE = DIR + "lance.png";
    /**
     * CollinsStyleCableGraphics reads this connector image and rotates it to match the socket
     * side.
     */
    final static String USB_MICRO = DIR + "usb_micro.png";
    final static String LANCE_CABLE = DIR + "lance_cable.png";
    final static String USB_TO_PC = DIR + "usb_to_pc.png";
    final static String LANCE_DFU_DISPLAY = DIR + "lance_dfu_display.png";

    // collins
    final static String COLLINS = DIR + "collins.png";
    final static String CABLE = DIR + "cable.png";

    // newman
    final static String NEWMAN = DIR + "newman.png";
    final static String NEWMAN_CABLE = DIR + "newman_cable.png";
    final static String NEWMAN_DFU_DISPLAY = DIR + "newman_dfu_display.png";

    // liveview
    final static String LIVEVIEW = DIR + "liveview.png";
    final static String LIVEVIEW_DFU_DISPLAY = DIR + "liveview_dfu_display.png";

    // costanza
    final static String COSTANZA = DIR + "costanza.png";

    // CHECKSTYLE:ON
}

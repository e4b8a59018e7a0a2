/*
 * Enumerates the ways a device is put into flash mode, each holding the instruction text that both
 * getDescription and toString return.
 */
package com.velnenor.cs.ma.domain.product;

/**
 * Handler type definition used for flashing.
 * <!--
 * CHECKSTYLE:OFF: JavadocVariable (no comment needed for const)
 * -->
 */
public enum InstructionType {

    CARD_SLOT("Card slot"),
    FAST_PORT_2("Fast port, 2 key, remove & re-insert battery"),
    FAST_PORT_5("Fast port, 5 key, remove & re-insert battery"),
    FAST_PORT_C("Fast port, C key, remove & re-insert battery"),
    /**
     * Among the FAST_PORT variants, this is the only one whose instructions leave out removing and
     * re-inserting the battery.
     */
    FAST_PORT_C_FIXED_BATTERY("Fast port, C key"),
    FAST_PORT_CALL("Fast port, Call key, remove & re-insert battery"),
    LIVEVIEW("LiveView (Micro usb, select and power buttons)"),
    NEWMAN("SmartWatch (Power off, press on/off while connecting then release)"),
    ACCESSORY_USB_MICRO_BACK("Lance Style Accessory, Micro usb, Back key"),
    COLLINS_STYLE_ACCESSORY_USB_MICRO_BACK("Collins Style Accessory, Micro usb, Back key"),
    SMARTWATCH_2("SmartWatch 2, Micro usb, Power key"),
    MICRO_USB_C("Micro usb, C key, remove & re-insert battery"),
    MICRO_USB_HOME("Micro usb, Home key, remove & re-insert battery"),
    MCIRO_USB_CALL("Micro usb, Call key, remove & re-insert battery"),
    MICRO_USB_VOLUME_DOWN("Micro usb, Volume down key"),
    TABLET_MICRO_USB_VOLUME_DOWN("Tablet (Micro usb, Volume down key)"),
    X1("X1 (Mini usb, Active synch)"),
    X2("X2 (Micro usb)"),
    X10("Micro usb, Back key (X10 specific)"),
    /**
     * Its text matches X10's except for the "(X10 specific)" suffix, so the two constants read
     * almost the same when shown.
     */
    X10MINI("Micro usb, Back key");

    private final String aDescription;

    private InstructionType(String pDescription) {
        aDescription = pDescription;
    }

    public String getDescription() {
        return aDescription;
    }

    /**
     * Returns the instruction text, not the constant name, so Enum.valueOf cannot parse this value
     * back; name() is the form that round-trips.
     */
    @Override
    public String toString() {
        return aDescription;
    }
}

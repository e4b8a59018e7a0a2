package com.velnenor.cs.ma.domain.product;

/**
 * A PhysicalLayout is the layout and the shape of the phone hardware in combination with the placement of physical
 * buttons/keyboard that is physically pressed by the user on the phone.
 *
 */
public enum PhysicalLayout {

    PHONE_CLAM_SHELL("Clam shell phone"),
    PHONE_GENERIC("Generic phone"),
    PHONE_QWERTY("Qwerty keyboard phone (txt syle)"),
    PHONE_SLIDER("Slider phone (closed)"),
    PHONE_SLIDER_OPEN("Slider phone (open with keys on lower  part)"),
    PHONE_STICK("Stick phone"),
    PHONE_TOUCH("Touch screen, 3 buttons (Back button to the right)"),
    PHONE_TOUCH_ONE_BUTTON("Touch screen, 1 button (W150 style)"),
    PHONE_TOUCH_ROUNDED_3_BUTTONS("Touch screen, rounded, 3 buttons (Back button to the left)"),
    PHONE_TOUCH_ROUNDED_4_BUTTONS("Touch screen, rounded, 4 buttons (Back button to the left)"),
    PHONE_TOUCH_ANGULAR_0_BUTTONS_TRANSPARENT_BELT("Touch screen, transparent belt, 0 buttons"),
    PHONE_TOUCH_ANGULAR_0_BUTTONS("Touch screen, 0 buttons"),
    TABLET_TOUCH_ANGULAR_0_BUTTONS("Tablet, angular"),
    PHONE_X1("X1/X2 phone"),
    PC_CARD("PC card"),
    ACCESSORY_LIVEVIEW("LiveView accessory"),
    ACCESSORY_NEWMAN("SmartWatch accessory"),
    ACCESSORY_LANCE("Smart Wireless Headset pro"),
    ACCESSORY_COLLINS_STYLE("Smart Wireless Headset Collins style");

    /**
     * Carries the human-readable text shown for each layout; toString() returns it instead of the
     * constant name.
     */
    private final String aDescription;

    private PhysicalLayout(String pDescription) {
        aDescription = pDescription;
    }

    /**
     * Description of the physical layout
     *
     * @return Description
     */
    public String getDescription() {
        return aDescription;
    }

    /**
     * toString() returns the description, not name(), so valueOf(toString()) does not round-trip
     * back to the constant.
     */
    @Override
    public String toString() {
        return aDescription;
    }

}

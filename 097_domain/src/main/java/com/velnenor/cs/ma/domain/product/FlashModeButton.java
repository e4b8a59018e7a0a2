package com.velnenor.cs.ma.domain.product;

/**
 * List of Flash mode button combination.
 * <p>
 * These are the buttons that you have to hold down in order to enter Flash mode
 * </p>
 * <!--
 * CHECKSTYLE:OFF: JavadocVariable (no comment needed for const)
 * -->
 */
public enum FlashModeButton {

    /**
     * Constant names are referenced in code. The descriptions are text shown to users and also
     * returned by toString.
     */
    NoButton("None"),
    Button_2("2 key"),
    Button_5("5 key"),
    Button_C("C key"),
    Button_QwertyC("C on qwerty keyboard"),
    Button_Call("Call key"),
    Button_VolDown("Volume down"),
    Button_VolDownPower("Volume down and power keys"),
    Button_Back("Back key"),
    Button_Home("Home key"),
    Button_SelectPower("Select and power keys"),
    Button_Power("Power key");

    private final String aDescription;

    private FlashModeButton(String pDescription) {
        aDescription = pDescription;
    }

    public String getDescription() {
        return aDescription;
    }

    @Override
    public String toString() {
        // Returns the description rather than the constant name, so valueOf(toString()) does not
        // round-trip.
        return aDescription;
    }
}

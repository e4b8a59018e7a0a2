/*
 * Lists physical device form factors, each with a form factor tag, a broader type tag and a
 * description that toString returns.
 */
package com.velnenor.cs.ma.domain.product;

/**
 * List of Physical form-factor of the device.
 * <!--
 * CHECKSTYLE:OFF: JavadocVariable (no comment needed for const)
 * -->
 */
public enum FormFactor {

    /**
     * Constants that use the two-argument constructor take their description from name(), so
     * Swivel is described as "Swivel" even though its tag is "JACKKNIFE".
     */
    Clamshell("CLAMSHELL", "PHONE"),
    Slider("SLIDE", "PHONE"),
    Stick("STICK", "PHONE"),
    Swivel("JACKKNIFE", "PHONE"),
    /**
     * Pda and QwertyPda share the tags "PDA" and "PHONE", so only their descriptions tell them
     * apart.
     */
    Pda("PDA", "PHONE", "PDA - touch screen"),
    QwertyPda("PDA", "PHONE", "PDA - Qwerty keyboard"),
    Tablet("TABLET", "TABLET", "Tablet"),
    PCCard("PCCARD", "PCCARD", "PC Card"),
    Accessory("ACCESSORY", "ACCESSORY", "Accessory");

    private final String aFormFactorTag;
    private final String aTypeTag;
    private final String aDescription;

    private FormFactor(String pFormFactorTag, String pTypeTag) {
        aFormFactorTag = pFormFactorTag;
        aTypeTag = pTypeTag;
        aDescription = name();
    }

    private FormFactor(String pFormFactorTag, String pTypeTag, String pDescription) {
        aFormFactorTag = pFormFactorTag;
        aTypeTag = pTypeTag;
        aDescription = pDescription;
    }

    public String getFormFactorTag() {
        return aFormFactorTag;
    }

    public String getTypeTag() {
        return aTypeTag;
    }

    /**
     * Because toString returns the description, valueOf(toString()) fails for constants such as
     * Pda, whose string is "PDA - touch screen"; name() is the value that round-trips.
     */
    @Override
    public String toString() {
        return getDescription();
    }

    public String getDescription() {
        return aDescription;
    }
}

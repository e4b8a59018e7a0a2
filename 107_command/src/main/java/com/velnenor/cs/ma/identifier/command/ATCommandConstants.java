/*
 * Holds raw AT command strings as constants; the private constructor prevents instantiation.
 */
package com.velnenor.cs.ma.identifier.command;

public class ATCommandConstants {
    public static final String GMR = "AT+GMR";
    public static final String ZPPI8 = "AT*ZPPI=8";
    public static final String ZPPI23 = "AT*ZPPI=23";

    private ATCommandConstants() {
        // Intentionally empty
    }
}

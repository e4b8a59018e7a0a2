package com.velnenor.cs.device.io.at;

/**
 * Constants for AT bundle.
 *
 */
public class ATConstants {

    /** AT protocol service. */
    public static final String PROTOCOL_AT = "PROTOCOL_AT";
    //No instance
    private ATConstants() {};
}

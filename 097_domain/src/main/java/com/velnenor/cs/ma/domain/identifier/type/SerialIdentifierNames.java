package com.velnenor.cs.ma.domain.identifier.type;

/**
 * Constants for Serial identifier names within the domain layer.
 *
 * <!--
 * CHECKSTYLE:OFF: JavadocVariable (no comment needed for const)
 * -->
 */
public interface SerialIdentifierNames {

    /**
     * The values are the names used for serial identifiers. They are case-sensitive strings.
     */
    String SERIAL = "Serial";
    String IMEI = "IMEI";
    String TAC = "TAC";
    String SECOND_IMEI = "SecondIMEI";
    String SECOND_TAC = "SecondTAC";
    String MSN = "MSN";
    String IPS_SN = "IPS_SN";

}

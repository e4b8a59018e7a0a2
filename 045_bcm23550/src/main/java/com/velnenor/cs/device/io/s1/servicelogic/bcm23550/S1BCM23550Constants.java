package com.velnenor.cs.device.io.s1.servicelogic.bcm23550;

/**
 * Class containing static final variables
 */
public class S1BCM23550Constants
{
    /*
     * Entry identifier for System partition image within update.xml file
     */
    final static String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";

    /*
     * Used to indicate that some file can not be erased.
     */
    final static String UPDATE_XML_NOERASE = "NOERASE";

    /**
     * Entry name for the boot image within the update file.
     */
    final static String UPDATE_XML_BOOT = "BOOT";
}

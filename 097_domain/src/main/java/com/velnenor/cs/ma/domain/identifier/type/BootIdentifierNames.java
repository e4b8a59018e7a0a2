/*
 * Constant name strings for the boot software identifier, boot software version and XFL version
 * identifiers.
 */
package com.velnenor.cs.ma.domain.identifier.type;

public interface BootIdentifierNames
{
    public static final String BOOT_SOFTWARE = "BootSWId";
    public static final String BOOT_VERSION = "BootSWVer";
    public static final String XFL_VERSION = "XflVer";
}

/*
 * Constant name strings for the SIM lock state, ROM version, language and protocol identifiers.
 */
package com.velnenor.cs.ma.domain.identifier.type;

/**
 * Any reference to these constants raises a deprecation warning.
 */
@Deprecated
public interface LegacyIdentifierNames
{
    public static final String SIMLOCKED = "SIMLocked";
    public static final String ROMVER = "ROMVer";
    public static final String LANGUAGE = "Language";
    public static final String PROTOCOL = "Protocol";
}

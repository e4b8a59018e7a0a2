package com.velnenor.cs.ma.domain.identifier.type;

/**
 * Keys for customization identifiers. The string values, not the constant names, are what get
 * matched.
 */
public interface CustIdentifierNames
{
    /** The customization definition file identifier of the product */
    public static final String CDF_ID = "CDFId";

    /** The customization definition file version of the product */
    public static final String CDF_VERSION = "CDFVer";
}

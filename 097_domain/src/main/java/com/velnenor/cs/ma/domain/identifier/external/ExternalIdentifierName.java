/*
 * Pairs each recognised external identifier name with the internal category name it translates to,
 * with both strings taken from ExternalIdentifierNameConstants. A caller first resolves a constant
 * from an incoming external name with toExternalIdentifierName and then reads getInternalName to
 * get the translated name. GMRv2 and LATEST_APPLICATION_SOFTWARE_REVISION both translate to
 * NO_CATEGORY, so an internal name cannot always be traced back to one external name.
 */
package com.velnenor.cs.ma.domain.identifier.external;

/**
 * The external names of an identifier, each mapped to the internal name it is translated to.
 *
 * <!--
 * CHECKSTYLE:OFF: JavadocVariable (static final variables need no comments)
 * CHECKSTYLE:OFF: VariableDeclarationUsageDistance
 * -->
 */
public enum ExternalIdentifierName {

    /**
     * The first constructor argument is the external name that toExternalIdentifierName matches
     * against; the second is the internal name returned by getInternalName.
     */
    APPLICATION_SOFTWARE_ID(ExternalIdentifierNameConstants.APPLICATION_SOFTWARE_ID,
            ExternalIdentifierNameConstants.SOFTWARE_ID_CATEGORY),
    APPLICATION_SOFTWARE_REVISION(ExternalIdentifierNameConstants.APPLICATION_SOFTWARE_REVISION,
            ExternalIdentifierNameConstants.SOFTWARE_REVISON_CATEGORY),
    CUSTOMIZATION_DATA_ID(ExternalIdentifierNameConstants.CUSTOMIZATION_DATA_ID,
            ExternalIdentifierNameConstants.CDF_ID_CATEGORY),
    CUSTOMIZATION_DATA_REVISION(ExternalIdentifierNameConstants.CUSTOMIZATION_DATA_REVISION,
            ExternalIdentifierNameConstants.CDA_REVISION_CATEGORY),
    GMRv2(ExternalIdentifierNameConstants.GMRv2,
            ExternalIdentifierNameConstants.NO_CATEGORY),
    LATEST_APPLICATION_SOFTWARE_REVISION(ExternalIdentifierNameConstants.LATEST_APPLICATION_SOFTWARE_REVISION,
            ExternalIdentifierNameConstants.NO_CATEGORY),
    /**
     * For SECURITY_STATE the external and internal strings are both "SecurityState", so
     * translating it leaves the text unchanged.
     */
    SECURITY_STATE(ExternalIdentifierNameConstants.SECURITY_STATE,
            ExternalIdentifierNameConstants.SECURITY_STATE_CATEGORY),
	MODEL_NAME(ExternalIdentifierNameConstants.MODEL_NAME,
			ExternalIdentifierNameConstants.MODEL_NAME_CATEGORY),
	CE_PARAM(ExternalIdentifierNameConstants.CE_PARAM,
			ExternalIdentifierNameConstants.CE_PARAM_CATEGORY),
	/**
	 * The external and internal strings here are both "SonyProductCode", so this pair also
	 * translates to itself.
	 */
	SONY_PRODUCT_CODE(ExternalIdentifierNameConstants.SPC,
			ExternalIdentifierNameConstants.SPC_CATEGORY);

    private final String aExternalName;
    private final String aInternalName;

    private ExternalIdentifierName(String pExternalName, String pInternalName) {
        aExternalName = pExternalName;
        aInternalName = pInternalName;
    }

    public String getExternalName() {
        return aExternalName;
    }

    public String getInternalName() {
        return aInternalName;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose external name
     * matches, ignoring case, so "ceparam" gives CE_PARAM. When nothing matches, including a null
     * argument, because equalsIgnoreCase(null) is false, it returns null, and callers must check
     * for that.
     */
    public static ExternalIdentifierName toExternalIdentifierName(String pExternalName) {
        for (ExternalIdentifierName vExternalIdentifierName : ExternalIdentifierName.values()) {
            boolean vMatch = vExternalIdentifierName.getExternalName().equalsIgnoreCase(pExternalName);
            if (vMatch) {
                return vExternalIdentifierName;
            }
        }
        return null;
    }
}

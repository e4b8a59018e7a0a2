/*
 * Holds the string pairs that ExternalIdentifierName is built from, with the internal category
 * names in the first group and the external names in the second. Several values reappear in the
 * identifier type constants, so the same text serves both as a translation target and as an
 * identifier name.
 */
package com.velnenor.cs.ma.domain.identifier.external;

/**
 * Internal names used for external name translation
 */
public interface ExternalIdentifierNameConstants {
//  CHECKSTYLE:OFF: JavadocVariable (static final variables need no comments)


 //------------------------------------------------
 // Internal names
 //------------------------------------------------

    String CDF_ID_CATEGORY = "CDFId";
    String CDA_REVISION_CATEGORY = "CDFVer";
    String FS_ID_CATEGORY = "FSId";
    String FS_REVISION_CATEGORY = "FSVer";
    /**
     * Has the same text as SWIdentifierNames.APPSW_ID.
     */
    String SOFTWARE_ID_CATEGORY = "AppSWId";
    /**
     * ExternalIdentifierName maps APPLICATION_SOFTWARE_REVISION to this value, "SoftwareRev", not
     * to SOFTWARE_REVISON_CATEGORY_NEW.
     */
    String SOFTWARE_REVISON_CATEGORY = "SoftwareRev";
    String SOFTWARE_REVISON_CATEGORY_NEW = "AppSWVer";
    String SECURITY_STATE_CATEGORY = "SecurityState";
    /**
     * Has the same text as HWIdentifierNames.MODEL.
     */
    String MODEL_NAME_CATEGORY = "Model";
    String CE_PARAM_CATEGORY = "ceParam";
	String SPC_CATEGORY = "SonyProductCode";
    /**
     * Internal name given to external names that have no category of their own, namely GMRv2 and
     * LatestApplicationSoftwareRevision.
     */
    String NO_CATEGORY = "UnknownAdminToolCategory";

//------------------------------------------------
 // External names
 //------------------------------------------------

    String APPLICATION_SOFTWARE_ID = "ApplicationSoftwareId";
    String APPLICATION_SOFTWARE_REVISION = "ApplicationSoftwareRevision";
    String CUSTOMIZATION_DATA_ID = "CustomizationDataId";
    String CUSTOMIZATION_DATA_REVISION = "CustomizationDataRevision";
    String FILESYSTEM_ID = "FileSystemId";
    String FILESYSTEM_REVISION = "FileSystemRevision";
    String GMRv2 = "GMRv2";
    /**
     * Has the same text as SECURITY_STATE_CATEGORY and SecIdentifierNames.SEC_STATE.
     */
    String SECURITY_STATE = "SecurityState";
    String MODEL_NAME = "ModelName";
    String CE_PARAM = "CeParam";
	/**
	 * Has the same text as SPC_CATEGORY and SWIdentifierNames.SONY_PRODUCT_CODE.
	 */
	String SPC = "SonyProductCode";
    String LATEST_APPLICATION_SOFTWARE_REVISION = "LatestApplicationSoftwareRevision";

//  CHECKSTYLE:ON

}

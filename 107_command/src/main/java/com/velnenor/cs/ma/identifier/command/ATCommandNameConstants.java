package com.velnenor.cs.ma.identifier.command;

/**
 * The AT-Commands used to retrieve {@link ExternalIdentifier}s or {@link ExternalIdentifierName}s are defined here.
 */
public class ATCommandNameConstants {
    /**
     * The software identifier used to retrieve the software revision.
     */
    public final static String GMR = "GMR";

    /**
     * The software identifier used to retrieve the software revision version 2.
     */
    public final static String GMRv2 = "GMRv2";

    /**
     * The flash system (disk) identifier used to retrieve the CDA, this is non sim home operator.
     */
    public final static String ZPPI8 = "ZPPI8";

    /**
     * The flash system (disk) identifier used to retrieve the SP2Ver.
     */
    public final static String ZPPI9 = "ZPPI9";

    /**
     * The flash system (disk) identifier used to retrieve the FS Version.
     */
    public final static String ZPPI13 = "ZPPI13";

    /**
     * The flash system (disk) identifier used to retrieve the CDA, this is non sim home operator and which is supposed to be used
     * for NG devices.
     */
    public final static String ZPPI8v6 = "ZPPI8v6";

    /**
     * The flash system (disk) identifier used to retrieve the software revision, this is supposed to be used for NG devices.
     */
    public final static String ZPPI23v6 = "ZPPI23v6";

    /**
     * The product number and revision names below are not ZPPI or GMR names, but
     * ValidATCommandNames lists them as well, so they pass the same validation.
     */
    public final static String APP_PRODUCT_NUMBER = "appProductNumber";

    public final static String APP_PRODUCT_REVISION = "appProductRevision";

    public final static String CDF_PRODUCT_NUMBER = "cdfProductNumber";

    public final static String CDF_PRODUCT_REVISION = "cdfProductRevision";

    public final static String FS_PRODUCT_NUMBER = "fsProductNumber";

    public final static String FS_PRODUCT_REVISION = "fsProductRevision";

    /**
     * The {@link ATCommandName} used to retrieve the software revision.
     */
    public final static ATCommandName GMRATCommandName = new ATCommandName(GMR);

    /**
     * The {@link ATCommandName} used to retrieve the software revision version 2.
     */
    public final static ATCommandName GMRv2ATCommandName = new ATCommandName(GMRv2);

    /**
     * The flash system (disk) identifiers used to retrieve the CDA, this is non sim home operator.
     */
    public final static ATCommandName ZPPI8ATCommandName = new ATCommandName(ZPPI8);

    /**
     * The flash system (disk) identifiers used to retrieve the SP2Ver.
     */
    public final static ATCommandName ZPPI9ATCommandName = new ATCommandName(ZPPI9);

    /**
     * The flash system (disk) identifiers used to retrieve the FS Version.
     */
    public final static ATCommandName ZPPI13ATCommandName = new ATCommandName(ZPPI13);

    /**
     * The flash system (disk) identifier used to retrieve the CDA, this is non sim home operator.
     */
    public final static ATCommandName ZPPI8v6ATCommandName = new ATCommandName(ZPPI8v6);

    /**
     * The flash system (disk) identifier used to retrieve the software revision.
     */
    public final static ATCommandName ZPPI23v6ATCommandName = new ATCommandName(ZPPI23v6);

    /**
     * The {@link ATCommandName} used to retrieve the application product number.
     */
    public final static ATCommandName AppProductNumberCommandName = new ATCommandName(APP_PRODUCT_NUMBER);

    /**
     * The {@link ATCommandName} used to retrieve the application product revision.
     */
    public final static ATCommandName AppProductRevisionCommandName = new ATCommandName(APP_PRODUCT_REVISION);

    /**
     * The {@link ATCommandName} used to retrieve the CDF product number.
     */
    public final static ATCommandName CdfProductNumberCommandName = new ATCommandName(CDF_PRODUCT_NUMBER);

    /**
     * The {@link ATCommandName} used to retrieve the CDF product revision.
     */
    public final static ATCommandName CdfProductRevisionCommandName = new ATCommandName(CDF_PRODUCT_REVISION);

    /**
     * The {@link ATCommandName} used to retrieve the filesystem product number.
     */
    public final static ATCommandName FsProductNumberCommandName = new ATCommandName(FS_PRODUCT_NUMBER);

    /**
     * The {@link ATCommandName} used to retrieve the filesystem product revision.
     */
    public final static ATCommandName FsProductRevisionCommandName = new ATCommandName(FS_PRODUCT_REVISION);

    /**
     * Holds only constants and cannot be instantiated.
     */
    private ATCommandNameConstants() {
        // Private constructor
    }
}

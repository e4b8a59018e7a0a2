/*
 * Collects the names of security identifiers as public string constants. Because the constructor
 * is private, the class cannot be instantiated, and its values are only reached through static
 * references.
 */
package com.velnenor.cs.ma.domain.identifier.type;

/**
 * Constants for format of Security Identifier names
 *
 * <!--
 * CHECKSTYLE:OFF: JavadocVariable (no comment needed for const)
 * CHECKSTYLE:OFF: VisibilityModifier
 * -->
 */
public final class SecIdentifierNames {

    public static final String SIMLOCK_CUSTOMIZED = "SIMLockCustomized";
    public static final String DRMKEY = "DRMKEY";
    public static final String ACTIVATED = "Activated";
    public static final String FACTORY_FRESH = "FactoryFresh";
    public static final String SIMLOCK_REUSABLE = "SIMLockReusable";
    /**
     * "SecurityState" is also the external and the internal security-state name in
     * ExternalIdentifierNameConstants, so one string covers all three uses.
     */
    public static final String SEC_STATE = "SecurityState";
    public static final String SEC_STATE_TYPE = "SecurityStateType";
    public static final String COLOR = "Color";
    public static final String ROOTED = "Rooted";
    public static final String ROOTABLE = "Rootable";
    public static final String REMOTE_LOCK = "RemoteLock";
    /**
     * These two names keep an underscore, unlike the camel-case names around them, and must be
     * written exactly as shown.
     */
    public static final String LOADER_AID = "Loader_AID";
    public static final String SW_AID = "SW_AID";
    public static final String KEYSTORE = "KeyStore";
    public static final String SOFTWARE_CERTIFICATE_TYPE = "SoftwareCertificateType";
    public static final String ROLLBACK_COUNTER_VBMETA = "RollbackCounterVbmeta";
    public static final String ROLLBACK_COUNTER_OEM = "RollbackCounterOem";
    public static final String HAS_EVER_BEEN_UNLOCKED = "HasEverBeenUnlocked";
    public static final String NFC_FIRMWARE = "NFCFirmware";

    private SecIdentifierNames() {
        //Utility class that's not meant to be instantiated
    }
}

package com.velnenor.cs.ma.domain.security;

/**
 * Security levels that are tied to a so called "Rollback counters" and are crucial for the device.
 * That's why we need them in the backend to perform risk/security assessments. SRoot might not be enough.
 * The values are already present on a device and they're part of identifiers (no need to add anything on device).
 */
public enum RollbackCounters {

    /**
     * Key is the short form and identifier name is the long form; the two must not be swapped when
     * looking values up.
     */
    VBMETA("vbmeta", "RollbackCounterVbmeta"),
    OEM("oem", "RollbackCounterOem"),
    /**
     * Unlike the other two, this identifier name does not start with "RollbackCounter".
     */
    NFC_FIRMWARE("nfc-fw", "NFCFirmware");

    private final String aKey;
    private final String aIdentifierName;

    RollbackCounters(String pKey, String pIdentifierName) {
        aKey = pKey;
        aIdentifierName = pIdentifierName;
    }

    public String getKey() {
        return aKey;
    }

    public String getIdentifierName() {
        return aIdentifierName;
    }
}

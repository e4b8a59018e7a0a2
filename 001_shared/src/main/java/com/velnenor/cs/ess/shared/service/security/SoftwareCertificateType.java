/*
 * Names two software certificate types, each with a string key, and finds a type by its key.
 */
package com.velnenor.cs.ess.shared.service.security;

public enum SoftwareCertificateType {

    SONY("SONY"),
    XCS("XCS");

    private final String key;

    SoftwareCertificateType(final String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Compares keys exactly and case-sensitively, and returns null when no key matches, including
     * for null input.
     */
    public static SoftwareCertificateType find(String softwareCertificateTypeKey) {
        for (SoftwareCertificateType type : values()) {
            if (type.getKey().equals(softwareCertificateTypeKey)) {
                return type;
            }
        }
        return null;
    }
}

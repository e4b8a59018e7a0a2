/*
 * Lists the three security state types, each carrying a key, a display name, a short display name
 * and an API name, and offers a lookup by each of these. The lookups by short name, key and API
 * name return null for unknown input, while fromJson, which Jackson calls when reading JSON,
 * throws for an unknown API name.
 */
package com.velnenor.cs.ess.shared.service.security;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.velnenor.cs.ess.shared.KeyString;

import java.util.Arrays;
import java.util.List;

public enum SecurityStateType {
    DEVELOPMENT(new KeyString("DEVELOPMENT"), "Development", "DEV", "development"), PRECOMMERCIAL(new KeyString(
            "PRECOMMERCIAL"), "PreCommercial", "PCM", "precommercial"), COMMERCIAL(new KeyString("COMMERCIAL"),
            "Commercial", "COM", "commercial");

    private final KeyString key;

    private final String displayName;

    private final String shortDisplayName;

    private final String apiName;

    private SecurityStateType(final KeyString key, final String displayName, final String shortDisplayName,
            final String apiName) {
        // Runs when the enum class is initialised, so a key with a dash would make the whole type
        // fail to load.
        if (key.getValue().contains("-")) {
            throw new IllegalArgumentException("Key must not contain '-', since it's used as a seprator in a service id");
        }
        this.key = key;
        this.displayName = displayName;
        this.shortDisplayName = shortDisplayName;
        this.apiName = apiName;
    }

    public KeyString getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getShortDisplayName() {
        return shortDisplayName;
    }

    public String getApiName() {
        return apiName;
    }

    /**
     * Wraps a fresh values() array, so the list has a fixed size and keeps declaration order.
     */
    public static List<SecurityStateType> getSecurityStateTypes() {
        return Arrays.asList(SecurityStateType.values());
    }

    /**
     * Matches exactly and is case-sensitive; a null argument throws NullPointerException from the
     * string switch. For example, "PCM" gives PRECOMMERCIAL.
     */
    public static SecurityStateType getByShortDisplayName(final String shortDisplayName) {
        switch (shortDisplayName) {
        case "DEV":
            return DEVELOPMENT;
        case "COM":
            return COMMERCIAL;
        case "PCM":
            return PRECOMMERCIAL;
        default:
            return null;
        }
    }

    /**
     * Follows the same rules as the short-name lookup, and the accepted keys equal the constant
     * names.
     */
    public static SecurityStateType getByKey(final String key) {
        switch (key) {
        case "DEVELOPMENT":
            return DEVELOPMENT;
        case "COMMERCIAL":
            return COMMERCIAL;
        case "PRECOMMERCIAL":
            return PRECOMMERCIAL;
        default:
            return null;
        }
    }

    public static SecurityStateType getByKey(final KeyString key) {
        return getByKey(key.getValue());
    }

    /**
     * Scans in declaration order; a null or unmatched name gives null, because equals with null is
     * false.
     */
    public static SecurityStateType getByApiName(String apiName) {
        for (SecurityStateType candidate : SecurityStateType.values()) {
            if (candidate.getApiName().equals(apiName)) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Accepts only the lower-case API names such as "commercial", so "COMMERCIAL" is rejected with
     * IllegalArgumentException.
     */
    @JsonCreator
    public static SecurityStateType fromJson(String value) {
        SecurityStateType result = getByApiName(value);

        if (result == null) {
            throw new IllegalArgumentException("Unknown softwareSecurityStateType: " + value);
        }

        return result;
    }
}

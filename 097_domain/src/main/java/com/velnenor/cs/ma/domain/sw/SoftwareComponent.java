/*
 * Immutable description of a software part: a required type (the constants name APP_SW and CDF),
 * an optional part id and an optional version. Equality and hashing use all three fields with
 * null-safe comparisons, so instances can serve as map keys. Display helpers substitute empty
 * strings or omit the version when fields are null.
 */
package com.velnenor.cs.ma.domain.sw;

public class SoftwareComponent {

    public static final String TYPE_APPSW = "APP_SW";
    public static final String TYPE_CDF = "CDF";

    private final String aPartId;
    private final String aVersion;
    private final String aType;

    public SoftwareComponent(String pType, String pPartId, String pVersion) {
        // Type is the only field checked; part id and version may be null, which the accessors and
        // display methods handle.
        if (pType == null) {
            throw new IllegalArgumentException("type must not be null");
        }
        this.aType = pType;
        this.aPartId = pPartId;
        this.aVersion = pVersion;
    }

    public String getType() {
        return aType;
    }

    /**
     * Returns the part id, or null if the part id is not set.
     */
    public String getPartId() {
        return aPartId;
    }

    /**
     * Returns the part id, or the empty string if the part id is not set.
     */
    public String getPartIdOrEmptyString() {
        return aPartId == null ? "" : aPartId;
    }

    /**
     * Returns the version, or the empty string if the version is not set.
     */
    public String getVersionOrEmptyString() {
        if (aVersion != null) {
            return aVersion;
        }
        return "";
    }

    /**
     * Renders "type: partId version"; e.g. type APP_SW, part "P1", version "3" gives "APP_SW: P1
     * 3". A null version drops both the space and the version, while a null part id is appended as
     * the text "null".
     */
    public String toUserFriendlyString() {
        StringBuilder vStrBldr = new StringBuilder(aType);
        vStrBldr.append(": ");
        vStrBldr.append(aPartId);
        if (aVersion != null) {
            vStrBldr.append(" ");
            vStrBldr.append(aVersion);
        }
        return vStrBldr.toString();
    }

    public String getVersion() {
        return aVersion;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the same three fields that equals compares with the 31-multiplier scheme, so
        // equal components always share a hash code; a null field contributes 0.
        result = prime * result + ((aPartId == null) ? 0 : aPartId.hashCode());
        result = prime * result + ((aType == null) ? 0 : aType.hashCode());
        result = prime * result + ((aVersion == null) ? 0 : aVersion.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SoftwareComponent other = (SoftwareComponent) obj;
        if (aPartId == null) {
            if (other.aPartId != null) {
                return false;
            }
        } else if (!aPartId.equals(other.aPartId)) {
            return false;
        }
        if (aType == null) {
            if (other.aType != null) {
                return false;
            }
        } else if (!aType.equals(other.aType)) {
            return false;
        }
        if (aVersion == null) {
            if (other.aVersion != null) {
                return false;
            }
        } else if (!aVersion.equals(other.aVersion)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "SoftwareComponent [aType=" + aType + ", aPartId=" + aPartId + ", aVersion=" + aVersion + "]";
    }

}

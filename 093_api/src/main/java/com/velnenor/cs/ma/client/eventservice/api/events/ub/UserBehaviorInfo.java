package com.velnenor.cs.ma.client.eventservice.api.events.ub;

import java.util.Map;
import java.util.UUID;

/**
 * A class representing all properties needed in a log entry.
 */
public final class UserBehaviorInfo {

    private final String aEventID;
    private final UBType aType;
    private final Map<UBAttributeKey, String> aAttributeMap;

    /**
     * The map is stored without copying, so later changes by the caller show up here and in equals
     * and hashCode.
     */
    public UserBehaviorInfo(UBType type, Map<UBAttributeKey, String> attributes) {
        aType = type;
        aAttributeMap = attributes;
        // A fresh random UUID is made for every instance, so two objects built from the same type
        // and attributes still get different ids.
        aEventID = UUID.randomUUID().toString();
    }

    /**
     * Get the type of the User Behaivor log entry.
     * 
     * @return The {@link UBType}
     */
    public UBType getType() {
        return aType;
    }

    /**
     * Get the extra attributes map for the log entry
     *
     * @return A map of the extra attributes in the log entry
     */
    public Map<UBAttributeKey, String> getAttributeMap() {
        return aAttributeMap;
    }

    /**
     * Get the event ID uniquely identifying the log entry
     *
     * @return The event ID
     */
    public String getEventID() {
        return aEventID;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the standard 31-multiplier scheme over the same three fields equals compares, which
        // keeps hashCode consistent with equals.
        result = prime * result + ((aAttributeMap == null) ? 0 : aAttributeMap.hashCode());
        result = prime * result + ((aEventID == null) ? 0 : aEventID.hashCode());
        result = prime * result + ((aType == null) ? 0 : aType.hashCode());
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
        // Comparing exact classes rather than using instanceof is harmless here because the class
        // is final.
        if (getClass() != obj.getClass()) {
            return false;
        }
        UserBehaviorInfo other = (UserBehaviorInfo) obj;
        if (aAttributeMap == null) {
            if (other.aAttributeMap != null) {
                return false;
            }
        } else if (!aAttributeMap.equals(other.aAttributeMap)) {
            return false;
        }
        if (aEventID == null) {
            if (other.aEventID != null) {
                return false;
            }
        } else if (!aEventID.equals(other.aEventID)) {
            return false;
        }
        if (aType != other.aType) {
            return false;
        }
        return true;
    }
}

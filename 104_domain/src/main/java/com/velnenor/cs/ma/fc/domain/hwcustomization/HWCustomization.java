package com.velnenor.cs.ma.fc.domain.hwcustomization;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;

import java.util.Collection;
import java.util.Set;

/**
 * Represents a HW customization.
 *
 */
public class HWCustomization {

    private final String aName;
    private final KeyString aKey;
    private final Set<KeyValuePair> aIdentifiers;

    /**
     * Equality and hashing use only the key; name and identifiers take no part.
     */
    public HWCustomization(KeyString pKey, String pName, Set<KeyValuePair> pIdentifers) {
        aName = pName;
        aKey = pKey;
        aIdentifiers = pIdentifers;
    }

    /**
     * If the given device identifiers matches the list of identifiers that's required for this
     * hardware customization.
     * @param pIdentifiers Collection of device identifiers
     * @return True if device identifiers matches the list of required identifiers, otherwise false.
     */
    public boolean matches(Collection<KeyValuePair> pIdentifiers) {
        // An empty identifier set matches every device; the default customization relies on this.
        if (aIdentifiers.isEmpty()) {
            return true;
        }
        // Every required identifier must be present: this is an AND over the set, not an OR.
        for (KeyValuePair vIdentifiers : aIdentifiers) {
            if (!pIdentifiers.contains(vIdentifiers)) {
                return false;
            }
        }
        return true;
    }

    public String getName() {
        return aName;
    }

    public KeyString getKey() {
        return aKey;
    }

    public Set<KeyValuePair> getIdentifers() {
        return aIdentifiers;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aKey == null) ? 0 : aKey.hashCode());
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
        HWCustomization other = (HWCustomization)obj;
        if (aKey == null) {
            if (other.aKey != null) {
                return false;
            }
        } else if (!aKey.equals(other.aKey)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "HWCustomization [aName=" + aName + ", aKey=" + aKey + ", aIdentifers=" + aIdentifiers
            + "]";
    }
}

/*
 * Immutable pair of a string key and a long count, compared and hashed on both fields so equal
 * pairs work as set members or map keys.
 */
package com.velnenor.cs.ma.domain.sw;

import java.util.Objects;

public class RollbackCounter {
    private final String aKey;
    private final long aValue;

    public RollbackCounter(String pKey, long pValue) {
        aKey = pKey;
        aValue = pValue;
    }

    public String getKey() {
        return aKey;
    }

    public long getValue() {
        return aValue;
    }

    @Override
    public int hashCode() {
        return Objects.hash(aKey, aValue);
    }

    @Override
    public boolean equals(Object pObj) {
        if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        }
        RollbackCounter vRollbackCounter = (RollbackCounter)pObj;
        // Objects.equals on the long values boxes them, so it compares the numbers just as ==
        // would.
        if (!Objects.equals(aKey, vRollbackCounter.getKey()) ||
            !Objects.equals(aValue, vRollbackCounter.getValue())) {
            return false;
        }
        return true;
    }
}

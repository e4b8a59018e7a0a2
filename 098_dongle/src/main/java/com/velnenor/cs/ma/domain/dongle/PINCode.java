package com.velnenor.cs.ma.domain.dongle;

import com.velnenor.cs.ma.domain.DomainSerializable;

/**
 * Value wrapper for the PIN code of a dongle; equality is by code, and a null code is allowed.
 */
public class PINCode
    implements DomainSerializable {

    private static final long serialVersionUID = 1L;

    private final String aCode;

    public PINCode(
            final String code) {

        aCode = code;
    }

    public String getCode() {
        return aCode;
    }

    @Override
    public String toString() {
        return "PINCode [aCode=" + aCode + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aCode == null) ? 0 : aCode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PINCode other = (PINCode) obj;
        if (aCode == null) {
            if (other.aCode != null)
                return false;
        } else if (!aCode.equals(other.aCode))
            return false;
        return true;
    }
}

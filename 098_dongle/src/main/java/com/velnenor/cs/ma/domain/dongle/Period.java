package com.velnenor.cs.ma.domain.dongle;

import com.velnenor.cs.ma.domain.DomainSerializable;

/**
 * The period in which a dongle is valid, as two points in time in milliseconds; equality uses both.
 */
public class Period
    implements DomainSerializable {

    private static final long serialVersionUID = 1L;

    private final long aValidFrom;
    private final long aValidTo;

    public Period(
            final long validFrom,
            final long validTo) {

        aValidFrom = validFrom;
        aValidTo = validTo;
    }

    public long getValidFrom() {
        return aValidFrom;
    }

    public long getValidTo() {
        return aValidTo;
    }

    @Override
    public String toString() {
        return "Period [aValidFrom=" + aValidFrom + ", aValidTo=" + aValidTo + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (aValidFrom ^ (aValidFrom >>> 32));
        result = prime * result + (int) (aValidTo ^ (aValidTo >>> 32));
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
        Period other = (Period) obj;
        if (aValidFrom != other.aValidFrom)
            return false;
        if (aValidTo != other.aValidTo)
            return false;
        return true;
    }
}

/*
 * Wraps a dongle's name string as a value object compared by that string.
 */
package com.velnenor.cs.ma.domain.dongle;

import com.velnenor.cs.ma.domain.DomainSerializable;

public class DongleName
    implements DomainSerializable {

    private static final long serialVersionUID = 1L;

    private final String aName;

    public DongleName(
            final String name) {

        aName = name;
    }

    public String getName() {
        return aName;
    }

    /**
     * Unlike Country, prints in a labelled bracket form rather than the bare name.
     */
    @Override
    public String toString() {
        return "DongleName [aName=" + aName + "]";
    }

    /**
     * The hash depends only on the name, with null hashing as zero. This matches equals below,
     * where two null names count as equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aName == null) ? 0 : aName.hashCode());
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
        DongleName other = (DongleName) obj;
        if (aName == null) {
            if (other.aName != null)
                return false;
        } else if (!aName.equals(other.aName))
            return false;
        return true;
    }
}

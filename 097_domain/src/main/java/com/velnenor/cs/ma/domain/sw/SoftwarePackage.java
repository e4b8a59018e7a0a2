/*
 * Pairs a software component with a CDF component; either may be null. Equality and hashing
 * delegate to SoftwareComponent's field-based versions, so two packages match when both parts
 * match field by field or are both null.
 */
package com.velnenor.cs.ma.domain.sw;

public class SoftwarePackage {
    private final SoftwareComponent aSoftware;
    private final SoftwareComponent aCdf;

    public SoftwarePackage(SoftwareComponent pSoftware, SoftwareComponent pCdf) {
        this.aSoftware = pSoftware;
        this.aCdf = pCdf;
    }

    public SoftwareComponent getSoftware() {
        return aSoftware;
    }

    public SoftwareComponent getCdf() {
        return aCdf;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Order-sensitive 31-based combination of the two components' hashes, with 0 standing for
        // a null part.
        result = prime * result + ((aCdf == null) ? 0 : aCdf.hashCode());
        result = prime * result + ((aSoftware == null) ? 0 : aSoftware.hashCode());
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
        SoftwarePackage other = (SoftwarePackage) obj;
        // A null part matches only a null part in the other package; otherwise the component's own
        // equals decides.
        if (aCdf == null) {
            if (other.aCdf != null) {
                return false;
            }
        } else if (!aCdf.equals(other.aCdf)) {
            return false;
        }
        if (aSoftware == null) {
            if (other.aSoftware != null) {
                return false;
            }
        } else if (!aSoftware.equals(other.aSoftware)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "SoftwarePackage [aSoftware=" + aSoftware + ", aCdf=" + aCdf + "]";
    }

}

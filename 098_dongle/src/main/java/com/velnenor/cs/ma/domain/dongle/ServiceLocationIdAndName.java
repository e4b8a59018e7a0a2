package com.velnenor.cs.ma.domain.dongle;

import com.velnenor.cs.ma.domain.DomainSerializable;

/**
 * Id and name of a service location; equality and hash use both id and name.
 */
public class ServiceLocationIdAndName
implements DomainSerializable {

    private static final long serialVersionUID = 1L;

    private final long aId;
    private final String aName;

    public ServiceLocationIdAndName(final long id, final String name) {
        aId = id;
        aName = name;
    }

    public long getId() {
        return aId;
    }

    public String getName() {
        return aName;
    }

    @Override
    public String toString() {
        return aName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (aId ^ (aId >>> 32));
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
        ServiceLocationIdAndName other = (ServiceLocationIdAndName) obj;
        if (aId != other.aId)
            return false;
        if (aName == null) {
            if (other.aName != null)
                return false;
        } else if (!aName.equals(other.aName))
            return false;
        return true;
    }

}

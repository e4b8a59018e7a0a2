package com.velnenor.cs.ma.domain.dongle;

import com.velnenor.cs.ma.domain.DomainSerializable;

/**
 * Id and names of a user; equality and hash use the id and both names.
 */
public class UserIdAndNames
implements DomainSerializable {

    private static final long serialVersionUID = 1L;

    private final long aId;
    private final String aFirstName;
    private final String aLastName;

    public UserIdAndNames(final long id, final String firstName, final String lastName) {
        aId = id;
        aFirstName = firstName;
        aLastName = lastName;
    }

    public long getId() {
        return aId;
    }

    public String getFirstName() {
        return aFirstName;
    }

    public String getLastName() {
        return aLastName;
    }

    @Override
    public String toString() {
        return aFirstName + " " + aLastName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (aId ^ (aId >>> 32));
        result = prime * result + ((aFirstName == null) ? 0 : aFirstName.hashCode());
        result = prime * result + ((aLastName == null) ? 0 : aLastName.hashCode());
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
        UserIdAndNames other = (UserIdAndNames) obj;
        if (aId != other.aId)
            return false;
        if (aFirstName == null) {
            if (other.aFirstName != null)
                return false;
        } else if (!aFirstName.equals(other.aFirstName))
            return false;
        if (aLastName == null) {
            if (other.aLastName != null)
                return false;
        } else if (!aLastName.equals(other.aLastName))
            return false;
        return true;
    }

}

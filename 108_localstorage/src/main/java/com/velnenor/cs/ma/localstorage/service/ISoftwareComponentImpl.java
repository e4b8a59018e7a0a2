/*
 * Value object pairing a SoftwareComponentType with a part id and a version. Its fields are final
 * and set once by a package-private constructor, so only code in this package, such as
 * ISoftwareComponentFactory, can create it. equals and hashCode both use all three fields and
 * allow null, so instances work as HashSet members.
 */
package com.velnenor.cs.ma.localstorage.service;

import com.velnenor.cs.ess.shared.software.ISoftwareComponent;
import com.velnenor.cs.ess.shared.software.SoftwareComponentType;

/**
 * Immutable software component made of a type, a part id and a version.
 */
class ISoftwareComponentImpl implements ISoftwareComponent
{
    private final SoftwareComponentType aType;

    private final String aPartId;

    private final String aVersion;

    /**
     * No argument is checked. Any of them may be null, and equals and hashCode treat null as a
     * value of its own.
     */
    ISoftwareComponentImpl( SoftwareComponentType pType, String pPartId, String pVersion )
    {
        aType = pType;
        aPartId = pPartId;
        aVersion = pVersion;
    }

    public String getPartId()
    {
        return aPartId;
    }

    public SoftwareComponentType getType()
    {
        return aType;
    }

    public String getVersion()
    {
        return aVersion;
    }

    @Override
    public String toString()
    {
        StringBuilder vStringBuilder = new StringBuilder();
        vStringBuilder.append( "ISoftwareComponentImpl [aType=" ).append( aType ).append( ", aPartId=" ).append( aPartId )
        .append( ", aVersion=" ).append( aVersion ).append( "]" );
        return vStringBuilder.toString();
    }

    /**
     * Folds part id, type and version in that order with multiplier 31, and a null field
     * contributes 0. It must keep using exactly the fields that equals compares, so that equal
     * components hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aPartId == null) ? 0 : aPartId.hashCode());
        result = prime * result + ((aType == null) ? 0 : aType.hashCode());
        result = prime * result + ((aVersion == null) ? 0 : aVersion.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (pObj == null) {
            return false;
        }
        // Uses an exact class comparison rather than instanceof, so a subclass instance never
        // equals an ISoftwareComponentImpl, even with the same fields.
        if (getClass() != pObj.getClass()) {
            return false;
        }
        ISoftwareComponentImpl vOther = (ISoftwareComponentImpl) pObj;
        if (aPartId == null) {
            if (vOther.aPartId != null) {
                return false;
            }
        } else if (!aPartId.equals(vOther.aPartId)) {
            return false;
        }
        // The type is an enum, so identity comparison is sufficient.
        if (aType != vOther.aType) {
            return false;
        }
        if (aVersion == null) {
            if (vOther.aVersion != null) {
                return false;
            }
        } else if (!aVersion.equals(vOther.aVersion)) {
            return false;
        }
        return true;
    }
}

package com.velnenor.cs.ess.dist.representation.accessinfo;

import com.velnenor.cs.ess.dist.representation.Representation;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The Representation of an AccessInfo.
 */
@XmlRootElement(name = "accessinfo")
public class AccessInfoRepresentation extends Representation
{
    /**
     * Contains the list of areas, the user has access to.
     */
    @XmlElementWrapper(name = "areas")
    @XmlElement(name = "area")
    private final List<AccessArea> aAreas;

    /**
     * The developer world user.
     */
    @XmlElement(name = "dwuser")
    private final String aDeveloperWorldUser;

    /**
     * Constructor is protected to avoid instantiation.
     */
    protected AccessInfoRepresentation()
    {
        // An empty list, so getAreas is non-null when the wrapper element is missing; JAXB fills
        // it in place during unmarshalling.
        aAreas = new ArrayList<>();
        aDeveloperWorldUser = null;
    }

    /**
     * Creates a new instance holding a list of the areas the
     * user has access to as well as the developer world user.
     *
     * @param pAreas the areas which the user has access to
     * @param pDeveloperWorldUser the developer world user or null
     */
    public AccessInfoRepresentation(final List<AccessArea> pAreas, final String pDeveloperWorldUser)
    {
        // The caller's list is kept, not copied, so later changes to it show through getAreas,
        // equals and hashCode.
        aAreas = pAreas;
        aDeveloperWorldUser = pDeveloperWorldUser;
    }

    /**
     * @return The list of areas the user has access to.
     */
    public List<AccessArea> getAreas()
    {
        return aAreas;
    }

    /**
     * @return The name of the developer world user. Can be null, if a user has no developer world account.
     */
    public String getDeveloperWorldUser()
    {
        return aDeveloperWorldUser;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(aAreas, aDeveloperWorldUser);
    }

    @Override
    public boolean equals(final Object pObj)
    {
        // Areas compare in list order, so the same areas in a different order are not equal.
        if (pObj != null && getClass() == pObj.getClass())
        {
            final AccessInfoRepresentation vOther = (AccessInfoRepresentation) pObj;
            return Objects.equals(aAreas, vOther.aAreas)
                && Objects.equals(aDeveloperWorldUser, vOther.aDeveloperWorldUser);
        }
        return false;
    }
}

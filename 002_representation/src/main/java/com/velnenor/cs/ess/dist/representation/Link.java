package com.velnenor.cs.ess.dist.representation;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

/**
 * An Atom-like link object as a representation model.
 * The reference refers to an underlying REST resource via URL.
 * 
 */
@XmlRootElement(name = "link")
@XmlType(propOrder =
{ "aRel", "aHref", "aType" })
public class Link
{
    /**
     * References the relationship of the link.
     */
    @XmlAttribute(name = "rel")
    private final String aRel;

    /**
     * References the URL to the Rest resource.
     */
    @XmlAttribute(name = "href")
    private final String aHref;

    /**
     * Specifies the type of the object referenced by the link.
     */
    @XmlAttribute(name = "type")
    private final String aType;

    /**
     * Default constructor (not to be used).
     */
    protected Link()
    {
        // Empty strings rather than null, so a link unmarshalled without attributes still returns
        // non-null values from the getters.
        aRel = "";
        aHref = "";
        aType = "";
    }

    /**
     * Initializes the link.
     * 
     * @param pRel the name of the link
     * @param pHref the URL reference
     * @param pType the type of the target object
     */
    public Link(final String pRel, final String pHref, final String pType)
    {
        // The strings are stored as given; a null argument leaves that attribute out of the
        // marshalled link.
        aRel = pRel;
        aHref = pHref;
        aType = pType;
    }

    /**
     * @return the name of the link
     */
    public String getRel()
    {
        return aRel;
    }

    /**
     * Gets the URL reference to a certain REST resource.
     * 
     * @return the URL to the REST resource.
     */
    public String getHref()
    {
        return aHref;
    }

    /**
     * Gets the type of the REST resource, being referenced by this link.
     * 
     * @return the type of the REST resource.
     */
    public String getType()
    {
        return aType;
    }

    @Override
    public String toString()
    {
        return "Link [getRel()=" + getRel() + ", getHref()=" + getHref() + ", getType()=" + getType() + "]";
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(aHref, aRel, aType);
    }

    @Override
    public boolean equals(final Object pObj)
    {
        // Exact class comparison, so a subclass instance never equals a plain Link even with the
        // same rel, href and type.
        if (pObj != null && getClass() == pObj.getClass())
        {
            final Link vOther = (Link) pObj;
            return Objects.equals(aHref, vOther.aHref)
                && Objects.equals(aRel, vOther.aRel)
                && Objects.equals(aType, vOther.aType);
        }
        return false;
    }
}

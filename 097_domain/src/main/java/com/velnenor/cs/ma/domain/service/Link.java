package com.velnenor.cs.ma.domain.service;

/**
 * The Link class is used when links to other resources are needed.
 *
 */
public class Link {

    /**
     * Relation
     */
    private String aRel = "";
    /**
     * Address
     */
    private String aHref = "";
    /**
     * Type
     */
    private String aType = "";

    /**
     * Constructs Link object
     */
    Link() {
        // Package-private no-argument constructor; fields keep their "" defaults rather than null.
        super();
    }

    /**
     * Constructs Link object
     */
    public Link(String pRel, String pHref, String pType) {
        // Unlike the no-argument constructor, null arguments are stored as null, replacing the ""
        // defaults.
        super();

        aRel = pRel;
        aHref = pHref;
        aType = pType;
    }

    /**
     * Constructs Link object with default type.(application/xml)
     *
     * @see com.velnenor.cs.ma.domain.service.Link#Link(java.lang.String, java.lang.String, java.lang.String)
     */
    public Link(String pRel, String pHref) {
        // Defaults the type to "application/xml" when none is given.
        this(pRel, pHref, "application/xml");
    }

    public String getRel() {
        return aRel;
    }

    public void setRel(String pRel) {
        aRel = pRel;
    }

    public String getHref() {
        return aHref;
    }

    public void setHref(String pHref) {
        aHref = pHref;
    }

    public String getType() {
        return aType;
    }

    public void setType(String pType) {
        aType = pType;
    }

    @Override
    public String toString() {
        // Reads through the getters, so overridden getters would change this output.
        return "Link [getRel()=" + getRel() + ", getHref()=" + getHref() + ", getType()=" + getType() + "]";
    }
}

package com.velnenor.cs.ess.dist.representation.product;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.Representation;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Representation for an Product Info entry. Marked with a namespace for JAXB
 * serialization.
 * 
 */
@XmlRootElement(name = "product-info", namespace = "http://distribution.example/schemas")
@XmlType(propOrder = { "id", "version", "name", "link" })
public class ProductInfoRepresentation extends Representation
{
    private String aId;
    // A boxed Long, so a missing version is null and JAXB leaves the attribute out.
    private Long aVersion;
    private String aName;
    private Link aSelfLink;

    /**
     * Default constructor needed by JAXB implementation.
     */
    ProductInfoRepresentation()
    {
        // Nothing to do.
    }

    /**
     * Creates a new instance using version as version label and
     * pSelfLink as selfLink.
     * 
     * @param pId
     *            the id of this product.
     * @param pVersion
     *            the version of this product info.
     * @param pName
     *            the name of this product.
     * @param pSelfLink
     *            the self link of this product.
     */
    public ProductInfoRepresentation(String pId, Long pVersion, String pName, Link pSelfLink)
    {
        // The concatenation turns a null id into the string "null" rather than null, and any other
        // id is kept as given.
        aId = "" + pId;
        aVersion = pVersion;
        aName = pName;
        aSelfLink = pSelfLink;
    }

    /**
     * Returns the Id of this product.
     */
    @XmlAttribute(name = "id")
    public String getId()
    {
        return aId;
    }

    // Unlike the constructor, this setter stores null as null.
    public void setId(String pId)
    {
        aId = pId;
    }

    /**
     * Returns the Version of this product.
     */
    @XmlAttribute(name = "version")
    public Long getVersion()
    {
        return aVersion;
    }

    public void setVersion(Long pVersion)
    {
        aVersion = pVersion;
    }

    /**
     * Returns the customer name of this product.
     */
    @XmlElement(name = "name")
    public String getName()
    {
        return aName;
    }

    public void setName(String pName)
    {
        aName = pName;
    }

    /**
     * Returns the link reference pointing to this product.
     */
    @XmlElement(name = "link")
    public Link getLink()
    {
        // The field is named aSelfLink but is written as a "link" element to match the propOrder
        // entry "link".
        return aSelfLink;
    }

    public void setLink(Link pSelfLink)
    {
        aSelfLink = pSelfLink;
    }
}

package com.velnenor.cs.ess.dist.representation.product;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Representation of a Market Name information.
 * 
 */
@XmlRootElement(name = "market-name")
@XmlType(propOrder = { "name" })
public class MarketNameRepresentation
{
    // The name is written as a child "name" element rather than as text content, and propOrder
    // fixes it as the only element.
    private String aName;

    /**
     * Default constructor needed by JAXB implementation.
     */
    MarketNameRepresentation()
    {
        // Nothing to do.
    }

    // The market name is stored as given, and null is kept as null.
    public MarketNameRepresentation(String pMarketName)
    {
        aName = pMarketName;
    }

    /**
     * Returns the name of the market name entry.
     */
    @XmlElement(name = "name")
    public String getName()
    {
        return aName;
    }

    /**
     * Sets the name of the market name entry.
     * 
     * @param pName
     *            the market name.
     */
    public void setName(String pName)
    {
        aName = pName;
    }

    @Override
    public String toString()
    {
        // Used only for logging and debugging, since JAXB output does not depend on it.
        return "MarketNameRepresentation [aName=" + aName + "]";
    }
}

package com.velnenor.cs.ess.dist.representation.deviceservice;

import jakarta.xml.bind.annotation.XmlValue;

/**
 * Representation of a Product based Id.
 * 
 */
public class ProductDeviceServiceIdRepresentation
{
    /**
     * The id is written as the text content of the element itself, so it cannot have child
     * elements or other text-valued properties next to it.
     */
    private String aId;

    /**
     * Default constructor needed by the JAXB implementation.
     */
    public ProductDeviceServiceIdRepresentation()
    {
        // Nothing to do here.
    }

    /**
     * Creates a new instance using the given String as its value
     * 
     * @param pId
     *            the id string.
     */
    public ProductDeviceServiceIdRepresentation(String pId)
    {
        aId = pId;
    }

    /**
     * Returns the value of this instance.
     * 
     * @return the id string.
     */
    @XmlValue
    public String getValue()
    {
        // Null when built by the no-argument constructor and never set, and the element is then
        // written empty.
        return aId;
    }

    /**
     * Sets the value of this instance
     */
    void setValue(String pId)
    {
        aId = pId;
    }
}

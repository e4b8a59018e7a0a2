package com.velnenor.cs.ess.dist.representation.deviceservice;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Representation of a Software based Id.
 * 
 */
@XmlRootElement
public class SoftwareDeviceServiceIdRepresentation
{
    /**
     * The id is the element's whole text content, and with XmlRootElement this class can also be
     * marshalled as a document on its own.
     */
    private String aId;

    /**
     * Default constructor needed by the JAXB implementation.
     */
    SoftwareDeviceServiceIdRepresentation()
    {
        // Nothing to do here.
    }

    /**
     * Creates a new instance using the given String as its value
     * 
     * @param pId
     *            the id string.
     */
    public SoftwareDeviceServiceIdRepresentation(String pId)
    {
        // No check is made on the value, so a null id marshals as an empty element.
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

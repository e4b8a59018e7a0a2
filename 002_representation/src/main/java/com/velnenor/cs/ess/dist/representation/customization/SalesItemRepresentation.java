package com.velnenor.cs.ess.dist.representation.customization;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

/**
 * This class is the representation of a sales item.
 * 
 */
@XmlRootElement(name = "sales-item")
@XmlType(propOrder = { "partId", "sonyProductCode", "description" })
public class SalesItemRepresentation
{

    /** represents the part id */
    @XmlElement(name = "part-id")
    private final String partId;

    /** represents the sonyProductCode */
    @XmlElement(name = "sony-product-code")
    private final String sonyProductCode;

    /** represents the description */
    @XmlElement(name = "description")
    private final String description;

    /**
     * Constructor is protected to avoid instantiation.
     */
    protected SalesItemRepresentation()
    {
        // All fields stay null until JAXB sets them during unmarshalling; a null field is left out
        // when marshalled.
        partId = null;
        sonyProductCode = null;
        description = null;
    }

    /**
     * Constructor for the SalesItemRepresentation
     * 
     * @param partId - part Id
     * @param sonyProductCode - product code
     * @param pDescription - description
     */
    public SalesItemRepresentation(final String partId, final String sonyProductCode,
            final String pDescription)
    {
        // Parameters with the same names as the fields need the explicit this qualifier.
        this.partId = partId;
        this.sonyProductCode = sonyProductCode;
        this.description = pDescription;
    }

    /**
     * @return the part id of the salesItem
     */
    public String getPartId()
    {
        return partId;
    }

    /**
     * @return the sony product code of the salesItem
     */
    public String getSonyProductCode()
    {
        return sonyProductCode;
    }

    /**
     * @return the description of the salesItem
     */
    public String getDescription()
    {
        return description;
    }

    @Override
    public int hashCode()
    {
        // Uses every field that equals compares, which keeps equal items at the same hash for
        // contains checks and hashed sets.
        return Objects.hash(partId, sonyProductCode, description);
    }

    @Override
    public boolean equals(final Object pObj)
    {
        if (pObj != null && getClass() == pObj.getClass())
        {
            final SalesItemRepresentation vOther = (SalesItemRepresentation) pObj;
            return Objects.equals(partId, vOther.partId)
                && Objects.equals(sonyProductCode, vOther.sonyProductCode)
                && Objects.equals(description, vOther.description);
        }
        return false;
    }
}

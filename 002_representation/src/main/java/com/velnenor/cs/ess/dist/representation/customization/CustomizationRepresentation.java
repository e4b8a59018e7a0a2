package com.velnenor.cs.ess.dist.representation.customization;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class is the representation of a customization.
 * 
 */
@XmlRootElement(name = "customization")
public class CustomizationRepresentation
{
    /** The customer name to indicate customization */
    @XmlElement(name = "customer")
    private final String customizationName;

    /** Contains the all sales items. */
    @XmlElementRef
    private final List<SalesItemRepresentation> aSalesItems;

    /** The CDF ID of the CDF associated with this customization. */
    @XmlElement(name = "cdf-id")
    private final String aCdfId;

    /**
     * Constructor is protected to avoid instantiation.
     */
    protected CustomizationRepresentation()
    {
        // JAXB reaches this constructor and then sets the final fields by reflection; the sales
        // items start empty so the getter never returns null.
        customizationName = null;
        aSalesItems = new ArrayList<SalesItemRepresentation>();
        aCdfId = null;
    }

    /**
     * Constructor for the CustomizationRepresentation
     * 
     * @param pCustomizationName - customer name of the customization
     * @param pSalesItems - Array of SalesItems for this customization
     * @param pCdfId - CDF Id of the CDF associated with this customization
     */
    public CustomizationRepresentation(final String pCustomizationName, final List<SalesItemRepresentation> pSalesItems,
            final String pCdfId)
    {
        // The caller's list is stored as given; a null list makes getSalesItems return null and
        // marshals no sales-item elements.
        customizationName = pCustomizationName;
        aSalesItems = pSalesItems;
        aCdfId = pCdfId;
    }

    /**
     * Constructor for the CustomizationRepresentation without a CDF Id.
     *
     * @param customizationName - customer name
     * @param salesItems - Array of SalesItemRepresentation.
     */
    public CustomizationRepresentation(final String customizationName,
                                        final List<SalesItemRepresentation> salesItems)
    {
        // A null CDF id leaves the cdf-id element out of the output.
        this(customizationName, salesItems, null);
    }

    /**
     * 
     * @return customization name for the representation
     */
    public String getCustomizationName()
    {
        return customizationName;
    }

    /**
     * 
     * @return sales item representations
     */
    public List<SalesItemRepresentation> getSalesItems()
    {
        return aSalesItems;
    }

    /**
     * Returns the CDF Id of the CdfFile associated with this customization.
     * 
     * @return the CDF Id
     */
    public String getCDFId()
    {
        return aCdfId;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(aCdfId, customizationName, aSalesItems);
    }

    @Override
    public boolean equals(final Object pObj)
    {
        // All three fields take part, and sales items are compared in list order.
        if (pObj != null && getClass() == pObj.getClass())
        {
            final CustomizationRepresentation vOther = (CustomizationRepresentation) pObj;
            return Objects.equals(aCdfId, vOther.aCdfId)
                && Objects.equals(customizationName, vOther.customizationName)
                && Objects.equals(aSalesItems, vOther.aSalesItems);
        }
        return false;
    }

}

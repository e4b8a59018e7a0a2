package com.velnenor.cs.ess.dist.representation.customization;

import com.google.common.base.Objects;

import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * List representation that contains a list of {@link SalesItemRepresentation} representations.
 */
@XmlRootElement(name = "sales-items")
public class SalesItemListRepresentation
{

    /**
     * The list of representations
     */
    @XmlElementRef
    private final List<SalesItemRepresentation> aSalesItemListRepresentation;

    /**
     * Initializes a new instance.
     */
    public SalesItemListRepresentation()
    {
        // Mutable list, filled only through addRepresentation or by JAXB during unmarshalling.
        aSalesItemListRepresentation = new ArrayList<>();
    }

    /**
     * @return the sales item representations
     */
    public List<SalesItemRepresentation> getRepresentations()
    {
        return aSalesItemListRepresentation;
    }

    /**
     * @param pRep the sales item representation to add
     */
    public void addRepresentation(final SalesItemRepresentation pRep)
    {
        // Duplicates are detected with SalesItemRepresentation.equals, so two items with equal
        // part id, product code and description are kept once; the scan is linear in list size.
        if (!aSalesItemListRepresentation.contains(pRep))
        {
            aSalesItemListRepresentation.add(pRep);
        }
    }

    @Override
    public int hashCode()
    {
        // Guava's Objects here, unlike the java.util one used in the sibling classes; both give a
        // null-safe hash.
        return Objects.hashCode(aSalesItemListRepresentation);
    }

    @Override
    public boolean equals(final Object pObj)
    {
        if (pObj != null && getClass() == pObj.getClass())
        {
            final SalesItemListRepresentation vOther = (SalesItemListRepresentation) pObj;
            return Objects.equal(aSalesItemListRepresentation, vOther.aSalesItemListRepresentation);
        }
        return false;
    }
}

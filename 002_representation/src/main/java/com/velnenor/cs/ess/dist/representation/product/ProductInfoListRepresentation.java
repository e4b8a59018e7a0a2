package com.velnenor.cs.ess.dist.representation.product;

import com.velnenor.cs.ess.dist.representation.Representation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Representation for a ProductInfo collection.
 * 
 */
@XmlRootElement(name = "product-infos")
public class ProductInfoListRepresentation extends Representation
{
    /**
     * The list is created in the constructor, so getRepresentations never returns null on a new
     * instance.
     */
    private List<ProductInfoRepresentation> aProducts;

    /**
     * Creates a new product list.
     */
    public ProductInfoListRepresentation()
    {
        aProducts = new ArrayList<ProductInfoRepresentation>();
    }

    /**
     * Returns the list of products ids and self link.
     * 
     * @return the representations for the link members.
     */
    @XmlElementRef
    public List<ProductInfoRepresentation> getRepresentations()
    {
        return aProducts;
    }

    /**
     * Adds a product info representation unless it is already in the list.
     */
    public void addRepresentation(ProductInfoRepresentation pRep)
    {
        // Duplicate detection uses equals, which this class does not override, so the check only
        // skips adding the same instance twice.
        if (!aProducts.contains(pRep))
        {
            aProducts.add(pRep);
        }
    }
}

package com.velnenor.cs.ess.dist.representation.product;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.Representation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Representation for a Product collection.
 * 
 */
@XmlRootElement(name = "products")
public class ProductListRepresentation extends Representation
{
    /**
     * Initialised at declaration, so the list is never null unless something replaces it.
     */
    private List<ProductRepresentation> aProducts = new ArrayList<ProductRepresentation>();
    private Link aIconsLink;

    /**
     * Creates a new product list.
     */
    public ProductListRepresentation()
    {
        // Nothing to do here.
    }

    /**
     * Returns the list of product representations.
     * 
     * @return the product representations of this collection.
     */
    @XmlElementRef
    public List<ProductRepresentation> getRepresentations()
    {
        return aProducts;
    }

    /**
     * Adds a product representation unless it is already in the list.
     */
    public void addRepresentation(ProductRepresentation pRep)
    {
        // The contains check relies on equals, which is not overridden in ProductRepresentation.
        // Only the exact same instance is skipped, and two equal-looking products are both added.
        if (!aProducts.contains(pRep))
        {
            aProducts.add(pRep);
        }
    }

    /**
     * Returns the icons link of this product collection.
     */
    @XmlElement(name = "icons")
    public Link getIconsLink()
    {
        return aIconsLink;
    }

    /**
     * Sets the icons link of this product collection.
     * 
     * @param pIconsLink
     *            the icons link for this collection of products.
     */
    public void setIconsLink(Link pIconsLink)
    {
        aIconsLink = pIconsLink;
    }
}

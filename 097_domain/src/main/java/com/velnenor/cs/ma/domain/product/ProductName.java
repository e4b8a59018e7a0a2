/*
 * Holds a product name that is fixed at construction and rejected when null or empty.
 */
package com.velnenor.cs.ma.domain.product;

/**
 * Wraps Product Name
 *
 */
public class ProductName {

    private final String aName;

    /**
     * Constructor
     *
     * @param pName
     */
    public ProductName(String pName) {
        // Only length is checked, so a blank name such as " " (length 1) is accepted.
        if (pName == null || pName.length() < 1) {
            throw new RuntimeException("Name of the product must contain a value.");
        }
        aName = pName;
    }

    public String getName() {
        return aName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "ProductName [aName=" + aName + "]";
    }

}

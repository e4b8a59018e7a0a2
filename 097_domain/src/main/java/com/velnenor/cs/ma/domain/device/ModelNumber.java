package com.velnenor.cs.ma.domain.device;

/**
 * This interface serves as a generic representation of product IDs.
 * 
 */
public interface ModelNumber {

    /**
     * @return the model in string format
     */
    @Override
    public String toString();

    /**
     * @return the normalized name of the type
     */
    public String getTypeName();

    /**
     * @return the product model
     */
    public String getAsString();

    /**
     * Check if the model number is a prototype or not.
     * 
     * @return true if the model number is a prototype, false otherwise.
     */
    public boolean isPrototype();
}

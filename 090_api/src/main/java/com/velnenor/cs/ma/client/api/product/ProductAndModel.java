/*
 * Pairs a Product with its Model in final fields set once by the constructor, so both getters
 * return non-null values.
 */
package com.velnenor.cs.ma.client.api.product;

/**
 * Represents a Product entity and the Model entity that it belongs to.
 */
public class ProductAndModel {
    private final Product aProduct;
    private final Model aModel;

    public ProductAndModel(Product aProduct, Model aModel) {
        // Rejecting either null here makes a missing value fail at construction rather than as a
        // NullPointerException later in a caller.
        if (aProduct == null || aModel == null) {
            throw new IllegalArgumentException("Both a product and a model has to be specified");
        }
        this.aProduct = aProduct;
        this.aModel = aModel;
    }

    public Product getProduct() {
        return aProduct;
    }

    public Model getModel() {
        return aModel;
    }

    @Override
    public String toString() {
        return new StringBuilder("ProductAndModel [aProduct=").append(aProduct).append(", aModel=").append(aModel).append("]")
                .toString();
    }
}

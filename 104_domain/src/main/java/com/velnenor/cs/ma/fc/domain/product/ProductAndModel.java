package com.velnenor.cs.ma.fc.domain.product;

import com.velnenor.cs.ma.client.api.product.Model;

/**
 * A product, and one of its supported models.
 */
public class ProductAndModel {

    private final Product aProduct;
    private final Model aModel;

////////////////////////////////////////////////////////////
// Construction and Finalization
////////////////////////////////////////////////////////////
    /**
     * Crate a ProductAndModel holder.
     *
     * @param product the product
     * @param model the model
     */
    public ProductAndModel(Product product, Model model) {
        // Both parts are required, so getters never return null.
        if(product == null || model == null) {
            throw new IllegalArgumentException("Both a product and a model has to be specified");
        }
        aProduct = product;
        aModel = model;
    }

    /**
     * Get the Product.
     * @return the product
     */
    public Product getProduct() {
        return aProduct;
    }

    /**
     * Get the Model.
     * @return the model
     */
    public Model getModel() {
        return aModel;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ProductAndModel [aProduct=");
        builder.append(aProduct);
        builder.append(", aModel=");
        builder.append(aModel);
        builder.append("]");
        return builder.toString();
    }

}

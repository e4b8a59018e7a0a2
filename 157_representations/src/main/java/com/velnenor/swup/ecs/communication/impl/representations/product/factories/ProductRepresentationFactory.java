/*
 * Converts product representations into ECSProduct objects, copying the id, name, update platform
 * key and last-modified value, either singly or as a list that keeps input order.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product.factories;

import com.velnenor.cs.ess.dist.representation.product.v2.ProductRepresentation;
import com.velnenor.swup.ecs.communication.api.product.ECSProduct;
import com.velnenor.swup.ecs.communication.impl.representations.product.ProductRepresenationImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates {@link ECSProduct}
 */
public class ProductRepresentationFactory {

    public static ECSProduct create(ProductRepresentation aRepresentation) {
        return new ProductRepresenationImpl(aRepresentation.getId(), aRepresentation.getName(),
                aRepresentation.getUpdatePlatformKey(), aRepresentation.getLastModified());
    }

    /**
     * Returns a new list with one product per entry. An empty input gives an empty list, and a
     * null input throws NullPointerException.
     */
    public static List<ECSProduct> create(List<ProductRepresentation> aRepresentationList) {
        List<ECSProduct> products = new ArrayList<ECSProduct>();

        for (ProductRepresentation representation : aRepresentationList) {
            products.add(create(representation));
        }

        return products;
    }

}

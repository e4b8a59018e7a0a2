/*
 * Builds an ECSProductContainer from one product info representation by converting its products,
 * hardware variants, models and model identifiers through the sibling factories.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product.factories;

import com.velnenor.cs.ess.dist.representation.product.v2.ProductInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;
import com.velnenor.swup.ecs.communication.impl.representations.product.ProductContainerRepresenationImpl;

/**
 * 
 * Factory to create {@link ECSProductContainer}
 */
public class ProductContainerRepresentationFactory {

    public static ECSProductContainer create(ProductInfoRepresentation aRep, String aPlatformKey) {
        // The platform key comes from the caller, not from the representation. If any of the four
        // lists is null, its factory throws NullPointerException.
        return new ProductContainerRepresenationImpl(aPlatformKey, ProductRepresentationFactory.create(aRep
                .getProducts()), HardwareVariantFactory.create(aRep.getHwVariants()), ModelRepresentationFactory
                .create(aRep.getModels()), ModelNumberFactory.createModelNumbersInBatch(aRep.getModelIdentifiers()));
    }
}
